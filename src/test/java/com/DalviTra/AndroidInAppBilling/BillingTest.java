/*
 * Runs the billing jobs against an installed store, in order. It checks billing support for two
 * types, SKU details, a purchase the user cancels, the purchase list, consuming with an unknown
 * token and with an owned one, and the list after consuming. It also shows that a request is
 * refused while another is pending.
 */
package com.DalviTra.AndroidInAppBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The billing jobs as a caller runs them, connected to the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Test
	public void billingJobs() throws Exception {
		BillingCaller caller = Robolectric.buildActivity(BillingCaller.class).setup().get();
		// Paid: the one item the store holds as owned, set here among the tests alone.
		StoreBillingService store = new StoreBillingService(caller) {
			{
				// This instance initializer of the anonymous subclass puts gem into the store's
				// owned items with token "token-gem" before the store is installed.
				mOwned.put("gem", "token-gem");
			}
		};
		BillingCaller.installStore(store);
		AndroidInAppBilling.setMainActivity(caller);
		AndroidInAppBilling.setInAppBillingCallback(caller);
		AndroidInAppBilling.setPackageName("com.DalviTra.GuildOfGreyhoods");
		AndroidInAppBilling.setupBillingService();
		assertEquals("OnConnectService", caller.await());

		AndroidInAppBilling.isBillingSupported(3, "inapp");
		assertEquals("OnQueryBillingSuppertedFinish 0", caller.await());
		AndroidInAppBilling.isBillingSupported(3, "other");
		// A type other than "inapp" gets response code 3.
		assertEquals("OnQueryBillingSuppertedFinish 3", caller.await());

		AndroidInAppBilling.getSkuDetails(3, "inapp", new String[] { "gold", "gem", "gold" });
		assertEquals("OnQuerySkuDetailsFinish 0", caller.await());
		// The request names gold twice, and the details list holds two entries.
		assertEquals(2, caller.lastBundle.getStringArrayList("DETAILS_LIST").size());

		// A purchase the user gives up.
		Bundle buy = AndroidInAppBilling.getBuyIntent(3, "gold", "inapp", "p");
		PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
		assertNotNull(buyIntent);
		// lockBillingRqCount is called before the purchase screen opens. The cancelled result then
		// reaches onBuyIntentRespond through BillingCaller.
		AndroidInAppBilling.lockBillingRqCount();
		caller.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, null, 0, 0, 0);
		// This replays the result under the request code recorded when the intent sender was
		// started, 1001.
		shadowOf(caller).callOnActivityResult(shadowOf(caller).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_CANCELED, null);
		assertEquals("OnCatchException User give up to purchase.", caller.await());

		AndroidInAppBilling.getPurchases(3, "inapp", "nil");
		try {
			// getPurchases is still pending, so the consume is refused at once.
			AndroidInAppBilling.consumePurchase(3, "token-gem");
			fail("a request ran while the purchase list was pending");
		} catch (Exception e) {
			assertEquals("Wait last request finished.", e.getMessage());
		}
		assertEquals("OnPurchases 0", caller.await());
		assertEquals(Arrays.asList("gem"), caller.lastBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));

		AndroidInAppBilling.consumePurchase(3, "unknown");
		// A token the store does not hold gives response code 8.
		assertEquals("OnConsumePurchase 8", caller.await());
		AndroidInAppBilling.consumePurchase(3, "token-gem");
		assertEquals("OnConsumePurchase 0", caller.await());
		AndroidInAppBilling.getPurchases(3, "inapp", "continue-1");
		assertEquals("OnPurchases 0", caller.await());
		// Once gem is consumed, this listing holds no items.
		assertEquals(0, caller.lastBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
	}
}

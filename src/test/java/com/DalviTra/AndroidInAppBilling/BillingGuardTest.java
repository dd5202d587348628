/*
 * Walks the guard checks of AndroidInAppBilling in setup order, setting one more required value
 * each time a refusal message changes. It then connects first with no billing service and then
 * with a store, and shows that a second request is refused while one is still pending.
 */
package com.DalviTra.AndroidInAppBilling;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's guard errors, in the order a caller meets them while setting it up. */
@RunWith(RobolectricTestRunner.class)
public class BillingGuardTest {

	/**
	 * Probes the library with a billing-supported query and returns the exception's message. It
	 * returns null when the call is accepted, and in that case a request is started.
	 */
	private static String refusal() {
		try {
			AndroidInAppBilling.isBillingSupported(3, "inapp");
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void guardsRefuseUntilConnected() throws Exception {
		BillingCaller caller = Robolectric.buildActivity(BillingCaller.class).setup().get();
		assertEquals("Have no main activity", refusal());
		AndroidInAppBilling.setMainActivity(caller);
		assertEquals("Must set callback object.", refusal());
		AndroidInAppBilling.setInAppBillingCallback(caller);
		assertEquals("Must set package name for billing.", refusal());
		AndroidInAppBilling.setPackageName("com.DalviTra.GuildOfGreyhoods");
		assertEquals("Have not connect service!", refusal());

		AndroidInAppBilling.setupBillingService();
		// With no billing service registered on the device, setup reports failure through
		// OnCatchException.
		assertEquals("OnCatchException Billing service unavailable on device.", caller.await());

		BillingCaller.installStore(new StoreBillingService(caller));
		AndroidInAppBilling.setupBillingService();
		assertEquals("OnConnectService", caller.await());
		AndroidInAppBilling.isBillingSupported(3, "inapp");
		// The query from the line above is still pending, so this probe is refused until its
		// answer arrives.
		assertEquals("Wait last request finished.", refusal());
		assertEquals("OnQueryBillingSuppertedFinish 0", caller.await());
	}
}

/*
 * Test activity that plays the app's side of the billing library. It passes activity results to
 * AndroidInAppBilling, records each callback as a line in events (the name plus a code or text),
 * and keeps the last Bundle for assertions. installStore makes a given store object the service
 * that a bind with the billing intent reaches. await lets a test wait for the next callback.
 */
package com.DalviTra.AndroidInAppBilling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A caller of the library as the README shows it: its main activity and callback. */
public class BillingCaller extends Activity implements InAppBillingCallback {
	/**
	 * Callbacks in arrival order, for example "OnConsumePurchase 8".
	 */
	final List<String> events = new ArrayList<String>();
	/**
	 * The Bundle from the most recent SKU-details, buy-intent or purchases callback.
	 */
	Bundle lastBundle;

	/** The host's part: the store stand-in becomes the device's billing service. */
	static void installStore(StoreBillingService store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = StoreBillingService.class.getName();
		// The resolve info makes the package manager report a billing service for the BIND intent.
		// The next line maps that same intent to store, so a bind with it connects to store.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
	}

	/** Idles the main looper until the library answers, for answers from its worker threads. */
	String await() throws InterruptedException {
		int seen = events.size();
		// Waits up to 500 rounds of idling the main looper plus a 10 ms sleep, about five seconds,
		// for events to grow past its size at entry.
		for (int i = 0; i < 500 && events.size() == seen; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Returns the newest event, which is the old last one if nothing arrived. If events is
		// still empty, it throws.
		return events.get(events.size() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase screen's result has to reach the library through this method.
		AndroidInAppBilling.onBuyIntentRespond(requestCode, resultCode, data);
	}

	public void OnCatchException(String what) {
		events.add("OnCatchException " + what);
	}

	public void OnConnectService() {
		events.add("OnConnectService");
	}

	public void OnDisconnectService() {
		events.add("OnDisconnectService");
	}

	public void OnQueryBillingSuppertedFinish(int result) {
		events.add("OnQueryBillingSuppertedFinish " + result);
	}

	public void OnQuerySkuDetailsFinish(Bundle result) {
		lastBundle = result;
		// Bundle.getInt gives 0 when RESPONSE_CODE is missing.
		events.add("OnQuerySkuDetailsFinish " + result.getInt("RESPONSE_CODE"));
	}

	public void OnQueryBuyIntent(Bundle result) {
		lastBundle = result;
		events.add("OnQueryBuyIntent " + result.getInt("RESPONSE_CODE"));
	}

	public void OnPurchases(Bundle result) {
		lastBundle = result;
		events.add("OnPurchases " + result.getInt("RESPONSE_CODE"));
	}

	public void OnConsumePurchase(int result) {
		events.add("OnConsumePurchase " + result);
	}
}

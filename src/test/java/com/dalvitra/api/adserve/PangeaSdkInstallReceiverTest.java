/*
 * Broadcasts INSTALL_REFERRER intents to the manifest's receiver and reads back everything it
 * stored in its preferences. The click id is kept under click_id, and a *_req_id pair is kept as
 * "name:value" under partner_req_id. URL-encoded referrers are decoded, malformed or empty items
 * store nothing, and a broadcast without a referrer only logs the error.
 */
package com.dalvitra.api.adserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The INSTALL_REFERRER broadcast, delivered to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PangeaSdkInstallReceiverTest {

	/**
	 * Idling the main looper runs the receiver, and the result is everything stored under the
	 * receiver's preferences name.
	 */
	private static Map<String, ?> deliver(Intent referrer) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences stored = app.getSharedPreferences(PangeaSdkInstallReceiver.GROW_MOBILE_INSTALL_RECEIVER, Context.MODE_PRIVATE);
		return stored.getAll();
	}

	private static Map<String, ?> deliver(String referrer) {
		return deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
	}

	@Test
	public void storesClickAndPartnerIds() {
		Map<String, ?> stored = deliver("click_id=abc&foo_req_id=42");
		assertEquals("abc", stored.get("click_id"));
		// The partner id keeps its field name, joined to the value with a colon.
		assertEquals("foo_req_id:42", stored.get("partner_req_id"));
	}

	@Test
	public void decodesAnEncodedReferrerAndSkipsMalformedItems() {
		// The whole referrer is URL-encoded. Once it is decoded, "x=y=z" and the valueless
		// "bar_req_id" are skipped, and click_id and foo_req_id are still stored.
		Map<String, ?> stored = deliver("click_id%3Dabc%26x%3Dy%3Dz%26foo_req_id%3D42%26bar_req_id");
		assertEquals("abc", stored.get("click_id"));
		assertEquals("foo_req_id:42", stored.get("partner_req_id"));
	}

	@Test
	public void storesNothingWithoutIds() {
		assertTrue(deliver("utm_source=x").isEmpty());
		// An empty click id and a req id with no value store nothing.
		assertTrue(deliver("click_id=&x_req_id").isEmpty());
	}

	@Test
	public void logsABroadcastWithoutExtras() {
		assertTrue(deliver(new Intent("com.android.vending.INSTALL_REFERRER")).isEmpty());
		// A broadcast with no referrer extra stores nothing, and the NullPointerException is
		// logged under the SDK tag.
		assertTrue(ShadowLog.getLogsForTag(PangeaSdk.PangeaSdkLog.TAG).get(0).msg
				.startsWith("Error in install receiver: java.lang.NullPointerException"));
	}
}

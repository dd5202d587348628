package com.dalvitra.api.adserve;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.dalvitra.api.analytics.Analytics;
import com.dalvitra.api.analytics.DeviceId;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Thin wrapper: every call goes to Analytics.sharedInstance(), so all PangeaAnalytics objects
 * report into the same shared instance.
 */
public class PangeaAnalytics {
	private DeviceId openudid;
	private String OpenUDID;
	private String mAppId;

	/**
	 * Constructor for the Pangea Analytics, to be used if your app is
	 * registering gcm push notifications.
	 * 
	 * @param ctx
	 *            An activity context; it is cast to Activity.
	 * @param c
	 *            A class in your app: must be derived from activity. Will be
	 *            used to open your app from the tray.
	 * @param mAppId
	 *            The app ID as registered with the analytics service.
	 * @param mode
	 *            The Mode to run Pangea Analytics messaging. For example:
	 *            Analytics.MessagingMode.
	 */
	public PangeaAnalytics(Context ctx, Class<? extends Activity> c,
			String mAppId, Analytics.MessagingMode mode)
			throws IllegalArgumentException {
		OpenUDID = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A random ID replaces ANDROID_ID when it is null, equals the one fixed value rejected
		// here, or is shorter than 15 characters.
		if (OpenUDID == null || OpenUDID.equals("9774d56d682e549c")
				|| OpenUDID.length() < 15) {
			SecureRandom random = new SecureRandom();
			// 64 random bits written as hex with leading zeros dropped, so at most 16 digits; for
			// example, 255 gives "ff".
			OpenUDID = new BigInteger(64, random).toString(16);
		}
		this.mAppId = mAppId;
		// The cast requires ctx to be an Activity. An application context throws
		// ClassCastException here. initMessaging is chained on the result of init, so it always
		// runs after init.
		Analytics.sharedInstance()
				.init(ctx, "http://analytics.adnetwork.example", mAppId, OpenUDID,
						DeviceId.Type.OPEN_UDID)
				.initMessaging((Activity)ctx, c,
						"YOUR_GCM_SENDER_ID", mode);

		// Each constructor call records a daily login, so building two instances records it twice.
		Analytics.sharedInstance().recordDailyLoginEvent(ctx);


	}

	/**
	 * Constructor for the Pangea Analytics, to be used if your app does not
	 * require gcm push notifications.
	 * 
	 * @param ctx
	 *            A context. For example, from getApplicationContext()
	 *            called from activity.
	 * @param mAppId
	 *            The app ID as registered with the analytics service.
	 */
	public PangeaAnalytics(Context ctx, String mAppId)
			throws IllegalArgumentException {
		OpenUDID = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (OpenUDID == null || OpenUDID.equals("9774d56d682e549c")
				|| OpenUDID.length() < 15) {
			SecureRandom random = new SecureRandom();
			OpenUDID = new BigInteger(64, random).toString(16);
		}
		this.mAppId = mAppId;
		Analytics.sharedInstance().init(ctx,
				"http://analytics.adnetwork.example", mAppId, OpenUDID,
				DeviceId.Type.OPEN_UDID);

		Analytics.sharedInstance().recordDailyLoginEvent(ctx);
	}

	/**
	 * Records an event with the given key, a count of 1 and no sum.
	 */
	public void recordEvent(String key) {
		// A count of 1 and a sum of 0.0 record a plain occurrence with no value.
		Analytics.sharedInstance().recordEvent(key, null, 1, 0.0);

	}
	public void recordIapEvent(Context context, Map<String, String> segmentation) {
		Analytics.sharedInstance().recordIapEvent(context,segmentation);
	}
	public void recordIapEvent(Context context, Map<String, String> segmentation, int quantity) {
		Analytics.sharedInstance().recordIapEvent(context,segmentation,quantity);
	}
	public void recordIapEvent(Context context, Map<String, String> segmentation, int quantity, double cost) {
		Analytics.sharedInstance().recordIapEvent(context,segmentation,quantity,cost);
	}

	/**
	 * Records an event with the given key and count and no sum.
	 */
	public void recordEvent(String key, int count) {
		Analytics.sharedInstance().recordEvent(key, null, count, 0.0);
	}

	/**
	 * Records an event with the given key, count and sum.
	 */
	public void recordEvent(String key, int count, double sum) {
		Analytics.sharedInstance().recordEvent(key, null, count, sum);
	}

	/**
	 * Records an event with the given key, segmentation and count and no sum.
	 */
	public void recordEvent(String key, Map<String, String> segmentation,
			int count) {
		Analytics.sharedInstance().recordEvent(key, segmentation, count, 0.0);
	}

	/**
	 * Records an event with the given key, segmentation, count and sum.
	 */
	public synchronized void recordEvent(String key,
			Map<String, String> segmentation, int count, double sum) {

		// Only this overload holds this object's lock. The other overloads call the shared
		// instance without it.
		Analytics.sharedInstance().recordEvent(key, segmentation, count, sum);

	}

	/**
	 * To be called from your main activity (Activity). Call this to start the
	 * session.
	 */
	public void PangeaAnalyticsStart() {

		// Pair each call with PangeaAnalyticsStop so the session gets closed.
		Analytics.sharedInstance().onStart();
	}

	/**
	 * To be called from your main activity (Activity). Call this to end the
	 * session.
	 */
	public void PangeaAnalyticsStop() {

		Analytics.sharedInstance().onStop();

	}
	
}

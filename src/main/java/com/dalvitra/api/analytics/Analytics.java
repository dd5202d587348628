/*
 * Singleton analytics client. init stores the server URL, app key and device id. Each event, each
 * session start and stop, and the push registration id then becomes one GET query string that is
 * handed to a single-thread executor, so requests go out in call order on one background thread.
 * initMessaging stores the activity to open and the mode, which AnalyticsPushReceiver reads later.
 * send builds every URL from the fields that init sets, so init has to run before any recording
 * call.
 */
package com.dalvitra.api.analytics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one analytics instance. Each record and session call sends one request to serverURL +
 * "/i", in order, off the main thread.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public enum MessagingMode {
		TEST, PRODUCTION
	}

	private static final Analytics sInstance = new Analytics();

	public static Analytics sharedInstance() {
		return sInstance;
	}

	/**
	 * A single worker thread runs one request at a time, in the order they were submitted.
	 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();

	private String mServerURL;
	private String mAppKey;
	private String mDeviceId;
	private DeviceId.Type mIdMode;
	private long mSessionStart;

	private Class<? extends Activity> mMessagingActivity;
	private MessagingMode mMessagingMode;

	public synchronized Analytics init(Context context, String serverURL, String appKey,
			String deviceID, DeviceId.Type idMode) {
		// Both checks run before any field is written, so a rejected call leaves the earlier
		// settings untouched.
		if (serverURL == null || serverURL.length() == 0) {
			throw new IllegalArgumentException("valid serverURL is required");
		}
		if (appKey == null || appKey.length() == 0) {
			throw new IllegalArgumentException("valid appKey is required");
		}
		mServerURL = serverURL;
		mAppKey = appKey;
		mDeviceId = deviceID;
		mIdMode = idMode;
		return this;
	}

	/**
	 * Registers for push messages with Google's push service. AnalyticsPushReceiver takes the
	 * answer and the messages; a message's notification opens cls.
	 */
	public synchronized void initMessaging(Activity activity, Class<? extends Activity> cls,
			String senderId, MessagingMode mode) {
		mMessagingActivity = cls;
		mMessagingMode = mode;
		// The REGISTER intent is aimed at the Google Play services package. The "app" extra is an
		// immutable broadcast PendingIntent that identifies this package to the push service. The
		// answer comes back later as a REGISTRATION broadcast, which AnalyticsPushReceiver
		// handles.
		Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
		register.setPackage("com.google.android.gms");
		register.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		register.putExtra("sender", senderId);
		activity.startService(register);
	}

	public void recordDailyLoginEvent(Context context) {
		recordEvent("daily_login", null, 1, 0.0);
	}

	public void recordIapEvent(Context context, Map<String, String> segmentation) {
		// The shorter overloads fill in the defaults. For example, recordIapEvent(context, seg)
		// sends key "iap" with count 1 and sum 0.0.
		recordIapEvent(context, segmentation, 1);
	}

	public void recordIapEvent(Context context, Map<String, String> segmentation, int quantity) {
		recordIapEvent(context, segmentation, quantity, 0.0);
	}

	public void recordIapEvent(Context context, Map<String, String> segmentation, int quantity, double cost) {
		recordEvent("iap", segmentation, quantity, cost);
	}

	public synchronized void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
		// Builds one event and sends it URL-encoded as a one-element JSON array. For example, key
		// "lvl" with count 2 and sum 3.5 becomes events=[{"key":"lvl","count":2,"sum":3.5}].
		JSONObject event = new JSONObject();
		try {
			event.put("key", key);
			event.put("count", count);
			event.put("sum", sum);
			if (segmentation != null) {
				event.put("segmentation", new JSONObject(segmentation));
			}
		} catch (JSONException e) {
			// JSONObject.put throws for a NaN or infinite sum, and that failure is rethrown here
			// as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		send("events=" + encode(new JSONArray().put(event).toString()));
	}

	public synchronized void onStart() {
		mSessionStart = System.currentTimeMillis();
		send("begin_session=1");
	}

	public synchronized void onStop() {
		// The duration is in whole seconds, rounded to the nearest. For example, 1499 ms gives
		// 1.499 and rounds to 1, while 1500 ms rounds to 2.
		long duration = Math.round((System.currentTimeMillis() - mSessionStart) / 1000.0);
		send("end_session=1&session_duration=" + duration);
	}

	/** The registration answer of Google's push service. */
	synchronized void onRegistrationId(String registrationId) {
		// test_mode is 1 only for TEST mode. PRODUCTION gives 0, and so does a mode that is still
		// null because initMessaging never ran.
		send("token_session=1&android_token=" + encode(registrationId) + "&test_mode="
				+ (mMessagingMode == MessagingMode.TEST ? 1 : 0));
	}

	synchronized Class<? extends Activity> getMessagingActivity() {
		// This is null until initMessaging stores an activity. AnalyticsPushReceiver then drops
		// incoming messages.
		return mMessagingActivity;
	}

	private void send(String data) {
		// The URL is built on the caller's thread, so the timestamp (milliseconds divided down to
		// whole seconds) is the time of the call, not the time of sending. The app key and device
		// id are URL-encoded here, but data is appended as given, so callers encode their own
		// values.
		final String request = mServerURL + "/i?app_key=" + encode(mAppKey) + "&device_id="
				+ encode(mDeviceId) + "&timestamp=" + System.currentTimeMillis() / 1000 + "&" + data;
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
					try {
						// Asking for the response code sends the request and waits for the status
						// line. Any status other than 200 is only logged.
						int code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							Log.w(TAG, "Server answered " + code + " to " + request);
						}
					} finally {
						// This runs in finally, so the connection is released even when reading
						// the status throws.
						connection.disconnect();
					}
				} catch (IOException e) {
					// A failed request is logged and not retried; the worker moves on to the next
					// one.
					Log.w(TAG, "Request failed: " + request, e);
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch does not occur
			// in practice.
			throw new IllegalStateException(e);
		}
	}
}

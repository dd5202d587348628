/*
 * Holds the SDK's log tag and a helper that logs errors under it.
 */
package com.dalvitra.api.adserve;

import android.util.Log;

public class PangeaSdk {
	public static class PangeaSdkLog {
		public static final String TAG = "PangeaSdk";

		public static void e(String message) {
			Log.e(TAG, message);
		}
	}
}

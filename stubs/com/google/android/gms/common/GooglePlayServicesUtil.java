/*
 * Stand-in for Google Play services' status texts.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static String getErrorString(int errorCode) {
		switch (errorCode) {
		case 0:
			return "SUCCESS";
		case 1:
			return "SERVICE_MISSING";
		case 2:
			return "SERVICE_VERSION_UPDATE_REQUIRED";
		case 3:
			return "SERVICE_DISABLED";
		default:
			// The library names more codes than this stub does.
			return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
		}
	}
}

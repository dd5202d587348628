/*
 * Stand-in for the Facebook SDK (see CallbackManager): the user the last login gave.
 */
package com.facebook;

public final class Profile {
	private static Profile sCurrentProfile;

	private final String mName;

	public Profile(String name) {
		mName = name;
	}

	public static Profile getCurrentProfile() {
		return sCurrentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		sCurrentProfile = profile;
	}

	public String getName() {
		return mName;
	}
}

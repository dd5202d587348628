/*
 * Stand-in for the Facebook SDK's login, whose sign-in service can't be had here. It opens the
 * Facebook app's login screen for a result: that screen answers RESULT_OK with the extras
 * access_token, user_id and name, or an extra error, or RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
	public static final int LOGIN_REQUEST_CODE = 30001;

	private static LoginManager sInstance;

	private FacebookCallback<LoginResult> mCallback;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// This stub ignores callbackManager and keeps one callback for every manager, whereas the
		// SDK registers the callback with the given manager.
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent login = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
				.putExtra("scope", TextUtils.join(",", permissions));
		try {
			activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// Without the Facebook app this stub reports an error, whereas the SDK falls back to a
			// web login.
			mCallback.onError(new FacebookException("The Facebook app is not installed."));
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || mCallback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
			mCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"),
					data.getStringExtra("user_id"))));
		} else if (data != null && data.getStringExtra("error") != null) {
			mCallback.onError(new FacebookException(data.getStringExtra("error")));
		} else {
			mCallback.onCancel();
		}
		return true;
	}
}

/*
 * Hands sign-in to the Facebook SDK. The callback registered in onCreate turns the SDK's outcome
 * into this activity's result. onActivityResult passes the Facebook app's answer to the callback
 * manager, which calls that callback. The callback is registered before login starts, so any
 * answer that comes back finds it in place.
 */
package com.example.testlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * Opened by FacebookLoginManager for request 20001. Signs in through the Facebook SDK and
 * finishes with RESULT_OK and the extras username, token and account_id, or with RESULT_CANCELED
 * and the reason in the extra exception.
 */
public class FacebookLoginMainActivity extends Activity {

	/**
	 * This routes the login answer from onActivityResult to the registered callback, one manager
	 * per activity instance.
	 */
	private CallbackManager _mCallbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(_mCallbackManager,
				new FacebookCallback<com.facebook.login.LoginResult>() {
					@Override
					public void onSuccess(com.facebook.login.LoginResult result) {
						AccessToken token = result.getAccessToken();
						Profile profile = Profile.getCurrentProfile();
						Intent data = new Intent();
						// username is null when the SDK has no current profile yet; the token and
						// user id come from the access token.
						data.putExtra("username", profile == null ? null : profile.getName());
						data.putExtra("token", token.getToken());
						data.putExtra("account_id", token.getUserId());
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void onCancel() {
						finishFailed("Login canceled.");
					}

					@Override
					public void onError(FacebookException error) {
						finishFailed(error.getMessage());
					}
				});
		// Login starts only on a fresh creation, not when the activity is recreated with saved
		// state, so a recreation does not start a second login.
		if (savedInstanceState == null) {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A cancel and an error end the same way: RESULT_CANCELED with the text in the "exception"
	 * extra.
	 */
	private void finishFailed(String reason) {
		Intent data = new Intent();
		data.putExtra("exception", reason);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}

/*
 * Runs a Facebook login through a separate FacebookLoginMainActivity and tracks its progress in a
 * three-value state. startLogin stores the LoginResult and launches that activity with request
 * code 20001. The host activity must forward its activity results to ActivityResultCheck. That
 * method saves the returned user name, token and account id, then calls the stored LoginResult
 * with success or failure.
 */
package com.example.testlogin;

import android.app.Activity;
import android.content.Intent;

public class FacebookLoginManager {

	private static FacebookLoginManager _sFacebook = null;

	public static boolean createInstance(Activity _mainActivity) {
		if (_sFacebook == null) {
			_sFacebook = new FacebookLoginManager(_mainActivity);
		}
		return true;
	}

	public static FacebookLoginManager getInstance() {
		return _sFacebook;
	}

	private Activity _mMainActivity = null;

	/**
	 * 0 means not logged in, 1 means a login is in progress, and 2 means the last login succeeded.
	 */
	private int _bLoginState = 0;

	private LoginResult _mLoginRes = null;

	private String _mEmail;
	private String _mToken;
	private String _mAccountId;

	public FacebookLoginManager(Activity _fmainActivity) {
		_mMainActivity = _fmainActivity;
		_bLoginState = 0;
	}

	public boolean isLoginned() {
		return _bLoginState == 2;
	}

	public boolean isLoginning() {
		return _bLoginState == 1;
	}

	private void resetLoginState() {
		_bLoginState = 0;
	}

	public void startLogin(LoginResult _logCb) {
		// Only an in-progress login is refused; a finished one is reset so the user can log in
		// again.
		if (isLoginning()) {
			throw new RuntimeException("You are loginning...");
		}
		if (isLoginned()) {
			resetLoginState();
		}
		if (_logCb == null) {
			throw new RuntimeException(
					"LoginResult parameter should not be NULL.");
		}
		_mLoginRes = _logCb;
		_bLoginState = 1;

		Intent op = new Intent(_mMainActivity.getBaseContext(),
				FacebookLoginMainActivity.class);
		// 20001 must match the request code that ActivityResultCheck tests for.
		_mMainActivity.startActivityForResult(op, 20001);
	}

	public String getLoginName() {
		return _mEmail;
	}

	public String getToken() {
		return _mToken;
	}

	public String getAccountId() {
		return _mAccountId;
	}

	/**
	 * The host's onActivityResult must forward here. Returns true only when the result was
	 * consumed. Null data (the back key on the login screen) ends the login with a failure.
	 */
	public boolean ActivityResultCheck(int requestCode, int resultCode,
			Intent data) {
		boolean bHandle = false;
		if (requestCode == 20001 && isLoginning()) {
			bHandle = true;
			// On failure with data present, the message comes from the "exception" extra, which
			// may be null.
			if (resultCode == Activity.RESULT_OK && data != null) {
				_mEmail = data.getStringExtra("username");
				_mToken = data.getStringExtra("token");
				_mAccountId = data.getStringExtra("account_id");
				_bLoginState = 2;
				_mLoginRes.OnLoginSuccess(_mToken, _mAccountId);
			} else 
			{
				_bLoginState = 0;
				_mLoginRes.OnLoginFailed(data == null ? "Normal:Operation canceled."
						: data.getStringExtra("exception"));
			} 

		}
		return bHandle;
	}
}

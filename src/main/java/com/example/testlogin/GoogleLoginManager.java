/*
 * Runs a Google login in two steps. startLogin opens the Google account picker (request 1001), and
 * ActivityResultCheck takes the chosen email and starts a worker thread that fetches an OAuth
 * token and account id with GoogleAuthUtil. The worker posts its outcome as a message to a
 * main-looper Handler, which sets the state and calls the LoginResult on the main thread. If
 * authorization needs user action, the worker launches the recovery activity with request 1002,
 * and its result restarts the fetch.
 */
package com.example.testlogin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class GoogleLoginManager {
	private static final int GMS_REQUEST_CODE_PICK_ACCOUNT = 1001;

	private static final int GMS_REQUEST_CODE_RETRY_LOGIN = 1002;

	private static final int GMS_LOGIN_MESSAGE_FLAG = 9541;

	/**
	 * GoogleAuthUtil.getToken takes "oauth2:" followed by space-separated scope URLs.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/plus.me";

	private Context _mContext;
	private Activity _mMainActivity = null;

	private static GoogleLoginManager _sGoogle = null;

	public static boolean createInstance(Activity _mainActivity) {
		if (_sGoogle == null) {
			_sGoogle = new GoogleLoginManager(_mainActivity);
		}
		return true;
	}

	public static GoogleLoginManager getInstance() {
		return _sGoogle;
	}

	private int _bLoginState = 0; // 0: unlogin; 1:login processing;2:login
									// success.

	private LoginResult _mLoginRes = null;

	private String _mEmail;
	private String _mToken;
	private String _mAccountId;

	/**
	 * Reset to 2 per login; the first recoverable error drops it to 1 and shows the recovery
	 * screen, the second drops it to 0 and fails, so at most one recovery screen appears per
	 * login.
	 */
	private int _mRetryTimes = 2;

	private Thread _mLoginThread = null;

	private Handler _mWatchHandler = null;

	public GoogleLoginManager(Activity _mainActivity) {
		_mMainActivity = _mainActivity;
		_mContext = _mMainActivity.getBaseContext();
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
		if (isLoginning()) {
			throw new RuntimeException(
					"You are loginning or have loginned success.");
		}
		if (isLoginned()) {
			resetLoginState();
		}
		if (_logCb == null) {
			throw new RuntimeException(
					"LoginResult parameter should not be NULL.");
		}
		_mLoginRes = _logCb;
		_mRetryTimes = 2;

		_bLoginState = 1;

		// State is set to 1 before the picker opens, because ActivityResultCheck only accepts the
		// picker result while a login is in progress.
		ShowSelectAccountName();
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

	// please call when Activity's OnActivityResult is called!!
	public boolean ActivityResultCheck(int requestCode, int resultCode,
			Intent data) {
		boolean bHandle = false;
		// A picker result that is cancelled or has no data ends the login with a failure and
		// resets the state to 0.
		if (requestCode == GMS_REQUEST_CODE_PICK_ACCOUNT && isLoginning()) {
			bHandle = true;
			if (resultCode == Activity.RESULT_OK && data != null) {
				_mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

				ReadyToLoginAsyn();
				DoLogin();
			} else {
				_bLoginState = 0;
				_mLoginRes.OnLoginFailed("Normal:Operation canceled.");
			}
		} else if (requestCode == GMS_REQUEST_CODE_RETRY_LOGIN) {
			ReadyToLoginAsyn();
			DoLogin();
		}
		return bHandle;
	}

	// ///////////////////////tools function/////////////////////////////
	private void ReadyToLoginAsyn() {
		// The handler is built once and reused, and it is bound to the main looper, so state
		// changes and LoginResult calls happen on the main thread even though messages come from
		// the worker.
		if (_mWatchHandler == null) {
			_mWatchHandler = new Handler(Looper.getMainLooper(),
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							boolean bHandle = false;
							if (msg.what == GMS_LOGIN_MESSAGE_FLAG) {
								bHandle = true;
								Bundle data = msg.peekData();
								// arg2 carries the success flag set by PostLoginMessage; arg1 is
								// always 0.
								if (msg.arg2 == 1) { // success
									_mToken = data.getString("Token");
									_mAccountId = data.getString("AccountId");

									_bLoginState = 2;
									_mLoginRes.OnLoginSuccess(_mToken,
											_mAccountId);
								} else {
									String error = data.getString("Error");

									_bLoginState = 0;
									_mLoginRes.OnLoginFailed(error);
								}
								_mLoginThread = null;
							}

							return bHandle;
						}
					});
		}
	}

	/**
	 * Each call starts a new thread that reads _mEmail, which must be set before this runs.
	 */
	private void DoLogin() {// main thread

		_mLoginThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String token = "";
				String accountId = "";
				String error = "";
				boolean success = true;
				try {
					// getToken does blocking work and throws IllegalStateException on the main
					// thread, which is why the fetch runs on this worker.
					token = GoogleAuthUtil.getToken(_mContext, _mEmail, SCOPE);
					accountId = GoogleAuthUtil.getAccountId(_mContext, _mEmail);
				} catch (GooglePlayServicesAvailabilityException playEx) { // 未安装GPS。
					success = false;
					error = "GooglePlayServicesAvailabilityException:"
							+ playEx.getMessage()
							+ "  StatusCode:"
							+ GooglePlayServicesUtil
									.getErrorString(playEx
											.getConnectionStatusCode());
				} catch (UserRecoverableAuthException recoverableException) {
					--_mRetryTimes;
					if (_mRetryTimes > 0) { // 需要授权等需要用户操作的情况，弹出一个带有授权信息的activity让用户经过手机。
						success = false;
						Intent in = recoverableException.getIntent();
						// This path posts no message, so the state stays 1 until the recovery
						// activity returns with request 1002 and starts a new fetch.
						_mMainActivity.startActivityForResult(in,
								GMS_REQUEST_CODE_RETRY_LOGIN);
						_mLoginThread = null;
						return;
					} else {
						error = "UserRecoverableAuthException:"
								+ recoverableException.getMessage();
						success = false;
					}
				} catch (GoogleAuthException authEx) {
					success = false;
					error = "GoogleAuthException:" + authEx.getMessage();
				} catch (IllegalStateException illEx) {
					success = false;
					error = "IllegalStateException:" + illEx.getMessage();
				} catch (IOException ioEx) {
					success = false;
					error = "IOException:" + ioEx.getMessage();
				} catch (Exception commEx) {
					success = false;
					error = "Exception:" + commEx.getMessage();
				}
				// Every path except the recovery return ends here, so each run posts exactly one
				// message or opens the recovery screen.
				PostLoginMessage(success, token, accountId, error);
			}
		});
		_mLoginThread.start();
	}

	/**
	 * The Bundle holds only Token and AccountId on success, or only Error on failure, matching the
	 * keys the handler reads.
	 */
	private void PostLoginMessage(boolean success, String token,
			String accountId, String error) {
		Message msg = Message.obtain();
		msg.what = GMS_LOGIN_MESSAGE_FLAG;
		msg.arg1 = 0;
		msg.arg2 = success ? 1 : 0;
		Bundle data = new Bundle();
		if (success) {
			data.putString("Token", token);
			data.putString("AccountId", accountId);
		} else {
			data.putString("Error", error);
		}
		msg.setData(data);
		_mWatchHandler.sendMessage(msg);
	}

	private void ShowSelectAccountName() {
		// Only Google accounts are offered, and a null selected account leaves the picker with no
		// preselection.
		String[] accountTypes = new String[] { "com.google" };
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		_mMainActivity.startActivityForResult(intent,
				GMS_REQUEST_CODE_PICK_ACCOUNT);
	}
}

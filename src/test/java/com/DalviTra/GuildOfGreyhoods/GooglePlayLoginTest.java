/*
 * Drives Google Play login through AppActivity against accounts added to the device's
 * AccountManager. Each case picks an account, or cancels, in the picker (request 1001). It then
 * checks the JSON string passed to the Lua callback: a success, a cancel, an account with no token
 * that goes through the permission screen (request 1002), and an account that does not exist. It
 * ends by releasing the callback.
 */
package com.DalviTra.GuildOfGreyhoods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAccountManager;

/** Google Play login as Lua calls it, from AppActivity, against the device's accounts. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayLoginTest {
	/**
	 * The auth token is stored under this scope so that login finds it for ann.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/plus.me";

	private AppActivity app;

	/**
	 * Polls for about five seconds for the next started activity and checks its request code. If
	 * none appears, it fails.
	 */
	private ShadowActivity.IntentForResult awaitScreen(int requestCode) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
			if (screen != null) {
				assertEquals(requestCode, screen.requestCode);
				return screen;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no screen for request " + requestCode);
	}

	/** Picks the account in the picker, or cancels it for null. */
	private void pick(String accountName) throws InterruptedException {
		// Each pick starts a new login, which opens the account picker.
		ThirdpartLogin.googlePlayLogin();
		ShadowActivity.IntentForResult picker = awaitScreen(1001);
		if (accountName == null) {
			// A cancelled picker returns no data.
			shadowOf(app).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		} else {
			shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK,
					new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
		}
	}

	@Test
	public void googlePlayLoginReachesLua() throws InterruptedException {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowAccountManager accounts = shadowOf(AccountManager.get(app));
		// ann has a token and an accountId and can sign in. bob has neither. carl is not on the
		// device at all.
		Account ann = new Account("ann@example.com", "com.google");
		accounts.addAccount(ann);
		AccountManager.get(app).setAuthToken(ann, SCOPE, "g-token");
		AccountManager.get(app).setUserData(ann, "accountId", "2002");
		accounts.addAccount(new Account("bob@example.com", "com.google"));
		ThirdpartLogin.setGooglePlayCallback(9);

		pick("ann@example.com");
		assertEquals("callLuaFunctionWithString 9 { \"Result\" : true, \"Token\" : \"g-token\", \"AccountID\" : \"2002\" }",
				LuaLog.awaitCall(null));

		// awaitCall waits for a message that differs from this one, so each case sees its own
		// answer.
		String before = LuaLog.last();
		pick(null);
		assertEquals("callLuaFunctionWithString 9 { \"Result\" : false, \"Message\" : \"Login failed: Normal:Operation canceled.\" }",
				LuaLog.awaitCall(before));

		// No token for bob: the permission screen once, then the failure.
		before = LuaLog.last();
		pick("bob@example.com");
		ShadowActivity.IntentForResult permission = awaitScreen(1002);
		// bob still has no token after the permission screen is answered OK, so the login fails.
		shadowOf(app).receiveResult(permission.intent, Activity.RESULT_OK, null);
		assertEquals("callLuaFunctionWithString 9 { \"Result\" : false, \"Message\" : \"Login failed: UserRecoverableAuthException:NeedPermission\" }",
				LuaLog.awaitCall(before));

		before = LuaLog.last();
		pick("carl@example.com");
		// An account name the device does not have fails with BadUsername.
		assertEquals("callLuaFunctionWithString 9 { \"Result\" : false, \"Message\" : \"Login failed: GoogleAuthException:BadUsername\" }",
				LuaLog.awaitCall(before));

		ThirdpartLogin.resetGooglePlayCallback();
		// Resetting releases Lua function 9.
		assertEquals("releaseLuaFunction 9", LuaLog.last());
	}
}

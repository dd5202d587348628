/*
 * Stand-in for Google Play services' sign-in (play-services-auth-base), which is served only as
 * an AAR and needs Google Play services on the device. It works from the device's own
 * "com.google" accounts in android.accounts.AccountManager instead.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/** The key of the account's data in AccountManager that holds its id. */
	public static final String KEY_ACCOUNT_ID = "accountId";

	private GoogleAuthUtil() {
	}

	/**
	 * The auth token that AccountManager holds for the account and scope. With none, the user is
	 * asked to confirm the account for that scope.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		Account account = findAccount(context, accountName);
		String token = AccountManager.get(context).peekAuthToken(account, scope);
		if (token == null) {
			throw new UserRecoverableAuthException("NeedPermission",
					AccountManager.newChooseAccountIntent(account, null,
							new String[] { GOOGLE_ACCOUNT_TYPE }, true, scope, scope, null, null));
		}
		return token;
	}

	public static String getAccountId(Context context, String accountName)
			throws GoogleAuthException, IOException {
		return AccountManager.get(context).getUserData(findAccount(context, accountName), KEY_ACCOUNT_ID);
	}

	private static Account findAccount(Context context, String accountName) throws GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return account;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}

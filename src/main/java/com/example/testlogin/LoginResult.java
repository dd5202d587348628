/*
 * Callbacks the login managers use to report a finished attempt: a token and account id on
 * success, a message on failure.
 */
package com.example.testlogin;

public abstract class LoginResult {
	public abstract void OnLoginSuccess(String token,String accountID);
	public abstract void OnLoginFailed(String information);
}

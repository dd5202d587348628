/*
 * Stand-in for the Facebook SDK, the client of Facebook's sign-in service, which can't be had
 * here: hands the activity results on to the LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> LoginManager.getInstance()
					.onActivityResult(requestCode, resultCode, data);
		}
	}
}

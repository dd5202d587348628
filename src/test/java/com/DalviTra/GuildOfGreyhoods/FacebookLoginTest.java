package com.DalviTra.GuildOfGreyhoods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.testlogin.FacebookLoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Facebook login as Lua calls it, from AppActivity; one flow, as the managers keep the first activity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
	private AppActivity app;

	/** Opens the login screen and answers it as the Facebook app does; null reply: the back key. */
	private String login(int facebookResult, Intent facebookReply) {
		ThirdpartLogin.facebookLogin();
		ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(20001, screen.requestCode);
		FacebookLoginMainActivity activity = Robolectric.buildActivity(FacebookLoginMainActivity.class,
				screen.intent).setup().get();
		if (facebookReply == null) {
			activity.onBackPressed();
		} else {
			Intent facebookApp = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(facebookApp, facebookResult, facebookReply);
		}
		shadowOf(app).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		return LuaLog.last();
	}

	@Test
	public void facebookLoginReachesLua() {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		ThirdpartLogin.setFacebookCallback(7);

		Intent granted = new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "1001")
				.putExtra("name", "Ann");
		assertEquals("callLuaFunctionWithString 7 { \"Result\" : true, \"Token\" : \"fb-token\", \"AccountID\" : \"1001\" }",
				login(Activity.RESULT_OK, granted));

		assertEquals("callLuaFunctionWithString 7 { \"Result\" : false, \"Message\" : \"Login failed: Login canceled.\" }",
				login(Activity.RESULT_CANCELED, new Intent()));

		assertEquals("callLuaFunctionWithString 7 { \"Result\" : false, \"Message\" : \"Login failed: Normal:Operation canceled.\" }",
				login(0, null));
		// The back key ended that login: the next one runs.
		assertEquals("callLuaFunctionWithString 7 { \"Result\" : false, \"Message\" : \"Login failed: denied\" }",
				login(Activity.RESULT_OK, new Intent().putExtra("error", "denied")));
		// A message with a quote, backslash or newline still reaches Lua as one JSON string.
		assertEquals("callLuaFunctionWithString 7 { \"Result\" : false, \"Message\" : \"Login failed: say \\\"no\\\" \\\\ \\n\" }",
				login(Activity.RESULT_OK, new Intent().putExtra("error", "say \"no\" \\ \n")));

		ThirdpartLogin.resetFacebookCallback();
		assertEquals("releaseLuaFunction 7", LuaLog.last());
		login(Activity.RESULT_OK, granted);
		assertEquals("releaseLuaFunction 7", LuaLog.last());
	}
}

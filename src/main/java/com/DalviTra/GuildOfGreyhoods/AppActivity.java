/*
 * Main Cocos2d-x activity. On creation it registers itself with StaticInstance as the main
 * activity and sets up third-party login. It passes every activity result to both the Facebook and
 * the Google login managers, so each manager can pick out its own requests.
 */
package com.DalviTra.GuildOfGreyhoods;

import android.content.Intent;
import android.os.Bundle;

import com.example.testlogin.FacebookLoginManager;
import com.example.testlogin.GoogleLoginManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StaticInstance.SetMainActivity(this);
		ThirdpartLogin.InitThirdpartLogin(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookLoginManager.getInstance().ActivityResultCheck(requestCode, resultCode, data);
		GoogleLoginManager.getInstance().ActivityResultCheck(requestCode, resultCode, data);
	}
}

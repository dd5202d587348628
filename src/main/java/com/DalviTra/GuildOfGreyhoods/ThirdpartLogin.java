/*
 * Connects Lua scripts to the Facebook and Google login managers. InitThirdpartLogin must run
 * first, and its activity must be a Cocos2dxActivity because reportResult casts it. Lua registers
 * a callback id per provider, which is retained until the matching reset call. A login is started
 * on the UI thread, the manager's LoginResult outcome is turned into a JSON string, and that
 * string is passed to the stored Lua function on the GL thread.
 */
package com.DalviTra.GuildOfGreyhoods;

import android.app.Activity;
import android.content.Intent;

import com.example.testlogin.FacebookLoginManager;
import com.example.testlogin.GoogleLoginManager;
import com.example.testlogin.LoginResult;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class ThirdpartLogin {
	
	private static Activity		sMainActivity			=	null;
	
	/**
	 * -1 means no Lua function is registered; implRunnable skips the call for that id.
	 */
	private static int sFacebookLoginCallback = -1;
	private static int sGooglePlayLoginCallback = -1;
	
	/**
	 * The managers' createInstance only builds an instance the first time, so a later call here
	 * updates sMainActivity but not the activity the managers hold.
	 */
	public static void InitThirdpartLogin(Activity mainActivity){
		sMainActivity = mainActivity;
		FacebookLoginManager.createInstance(mainActivity);
		GoogleLoginManager.createInstance(mainActivity);
	}
	
	public static void facebookLogin(){
		sMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// startLogin throws when a login is already in progress or the callback is null;
				// catching here reports that to Lua as a failure with a Message instead of letting
				// it escape on the UI thread.
				try {
					FacebookLoginManager.getInstance().startLogin(new LoginResult(){
						@Override
						public void OnLoginSuccess(String token, String accountID) {
							Intent data = new Intent();
							data.putExtra("Token", token);
							data.putExtra("AccountID", accountID);
							facebookResult(true, data);
						}
						@Override
						public void OnLoginFailed(String information) {
							Intent data = new Intent();
							data.putExtra("Message", String.format("Login failed: %s", information));
							facebookResult(false, data);
						}
					});
				} catch (Exception e) {
					Intent data = new Intent();
					data.putExtra("Message", String.format("Cache exception <%s>", e.getMessage()));
					facebookResult(false, data);
				}
			}
		});
	}
	
	public static void googlePlayLogin(){
		sMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					GoogleLoginManager.getInstance().startLogin(new LoginResult(){
						@Override
						public void OnLoginSuccess(String token, String accountID) {
							Intent data = new Intent();
							data.putExtra("Token", token);
							data.putExtra("AccountID", accountID);
							googlePlayResult(true, data);
						}
						@Override
						public void OnLoginFailed(String information) {
							Intent data = new Intent();
							data.putExtra("Message", String.format("Login failed: %s", information));
							googlePlayResult(false, data);
						}
					});
				} catch (Exception e) {
					Intent data = new Intent();
					data.putExtra("Message", String.format("Cache exception <%s>", e.getMessage()));
					googlePlayResult(false, data);
				}
			}
		});
	}
	
	/**
	 * Retaining keeps the Lua function reachable by this id until resetFacebookCallback releases
	 * it.
	 */
	public static void setFacebookCallback(int fbCallbackIndex){
		sFacebookLoginCallback = fbCallbackIndex;
		Cocos2dxLuaJavaBridge.retainLuaFunction(sFacebookLoginCallback);
	}
	
	/**
	 * The -1 check stops a second reset from releasing the same id again.
	 */
	public static void resetFacebookCallback(){
		if(sFacebookLoginCallback != -1)
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction(sFacebookLoginCallback);
			sFacebookLoginCallback = -1;
		}
	}
	
	public static void setGooglePlayCallback(int googleCallbackIndex){
		sGooglePlayLoginCallback = googleCallbackIndex;
		Cocos2dxLuaJavaBridge.retainLuaFunction(sGooglePlayLoginCallback);
	}
	
	public static void resetGooglePlayCallback(){
		if(sGooglePlayLoginCallback != -1)
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction(sGooglePlayLoginCallback);
			sGooglePlayLoginCallback = -1;
		}
	}
	
	/**
	 * The callback id is read when the result arrives, so a reset before then sends the result to
	 * id -1, and nothing is called.
	 */
	private static void facebookResult(boolean success, Intent Result){
		reportResult(sFacebookLoginCallback, success, Result);
	}
	
	private static void googlePlayResult(boolean success, Intent Result){
		reportResult(sGooglePlayLoginCallback, success, Result);
	}
	
	/**
	 * Builds the JSON on the calling thread and calls Lua on the GL thread. A success gives {
	 * "Result" : true, "Token" : "abc", "AccountID" : "42" }. Values are escaped as JSON strings;
	 * a null extra is formatted as the text null.
	 */
	public static void reportResult(int functionID, boolean success, Intent Result){
		String returnJson ;
		// A failure gives { "Result" : false, "Message" : "Login failed: ..." }, where the text
		// after the colon is whatever the manager passed to OnLoginFailed.
		if(success)
		{
			returnJson = String.format("{ \"Result\" : %s, \"Token\" : %s, \"AccountID\" : %s }", "true",
					JSONObject.quote(String.valueOf(Result.getStringExtra("Token"))),
					JSONObject.quote(String.valueOf(Result.getStringExtra("AccountID"))));		
		}
		else
		{
			returnJson = String.format("{ \"Result\" : %s, \"Message\" : %s }", "false",
					JSONObject.quote(String.valueOf(Result.getStringExtra("Message"))));
		}
		((Cocos2dxActivity)sMainActivity).runOnGLThread(new implRunnable(functionID, returnJson));		
	}
	
	/**
	 * Carries one callback id and one JSON string from the reporting thread to the GL thread.
	 */
	private static class implRunnable implements Runnable {
		private int functionID = -1;
		private String resultString = "";
		
		public implRunnable(int funcid, String res)
		{
			functionID = funcid;
			resultString = res;
		}
		@Override
		public void run() {
			if(functionID != -1)
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionID, resultString);
			}
		}
		
   }
}

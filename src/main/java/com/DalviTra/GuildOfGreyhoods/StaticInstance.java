/*
 * Stores the first AppActivity passed to SetMainActivity for global lookup; once it is set, later
 * calls leave it unchanged.
 */
package com.DalviTra.GuildOfGreyhoods;

public class StaticInstance {
	private static AppActivity __mainActivity = null;
	public static void SetMainActivity(AppActivity fMainActivity) {
		if( __mainActivity == null ) {
			__mainActivity = fMainActivity;
		}
	}
	public static AppActivity GetMainActivity() {
		return __mainActivity;
	}
	
}

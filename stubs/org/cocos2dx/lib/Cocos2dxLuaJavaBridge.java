/*
 * Stand-in for the cocos2d-x Lua bridge, which can't be had here: there is no Lua state, so
 * each call writes what Lua would receive to android.util.Log under the tag TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void retainLuaFunction(int luaFunctionId) {
		Log.i(TAG, "retainLuaFunction " + luaFunctionId);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
	}

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
	}
}

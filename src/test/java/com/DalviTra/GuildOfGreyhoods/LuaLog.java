package com.DalviTra.GuildOfGreyhoods;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the Lua side received, as the engine stand-in logs it. */
final class LuaLog {
	private LuaLog() {
	}

	static String last() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/** Idles the main looper until Lua gets a new call, for answers from worker threads. */
	static String awaitCall(String before) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String last = last();
			if (last != null && !last.equals(before) && last.startsWith("callLuaFunctionWithString")) {
				return last;
			}
			Thread.sleep(10);
		}
		return last();
	}
}

/*
 * Stand-in for the cocos2d-x engine's activity, which can't be had here: a plain Activity
 * with no GL view. runOnGLThread runs the runnable on the main thread in place of the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(final Runnable pRunnable) {
		runOnUiThread(pRunnable);
	}
}

/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). It has no GL
 * thread, so runOnGLThread runs the task at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		// Runs the task at once on the calling thread, unlike Cocos2d-x, which queues it for the
		// GL render thread.
		runnable.run();
	}
}

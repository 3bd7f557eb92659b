/*
 * Stand-in for the engine's activity, not the engine: there is no GL thread here, so
 * runOnGLThread runs the task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}

/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: no GL view and no Lua
 * VM. It keeps the running activity for getContext() and runs GL-thread tasks in order on one
 * thread of its own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // The engine queues the task onto its GL view's render thread. Here one daemon thread of
        // the stub runs it instead.
        sGLThread.execute(runnable);
    }
}

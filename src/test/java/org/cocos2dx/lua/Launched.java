package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches AppActivity from the manifest's launcher intent before each test, as the device does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launched {
    protected AppActivity activity;

    @Before
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from the launcher intent, so a manifest that launches anything but AppActivity
        // fails at the cast below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (AppActivity) Robolectric.buildActivity(start, launch).setup().get();
        // Robolectric keeps static fields between tests: give LuaJavaBridge the state it has
        // when a new process loads it after the activity starts.
        setBridge("mContext", activity);
        setBridge("platformListener", 0);
        // Strings from earlier tests would otherwise sit ahead of this test's strings in the queue
        // that lua() reads.
        Cocos2dxLuaJavaBridge.handed.clear();
    }

    private static void setBridge(String name, Object value) throws Exception {
        Field field = LuaJavaBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The next string handed to Lua, or null when none comes within two seconds. */
    protected static String lua() throws InterruptedException {
        // The queue is FIFO, so this returns strings in the order they were handed.
        return Cocos2dxLuaJavaBridge.handed.poll(2, TimeUnit.SECONDS);
    }

    /** Registers the Lua listener as the game does first, and returns the onInit line. */
    protected static String register(int listener) throws InterruptedException {
        // The listener only answers once mSdkInitSuccess is true, so lua() waits for that answer.
        LuaJavaBridge.setPlatfromListener(listener);
        return lua();
    }
}

/*
 * Stand-in for the cocos2d-x engine's Lua bridge, which is not rebuilt here: no Lua VM runs. Each
 * call is logged, and the function handle and the string are kept so that a run can read what
 * Lua was handed.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Cocos2dxLuaJavaBridge {
    public static volatile int lastFunctionId = 0;
    public static final BlockingQueue<String> handed = new LinkedBlockingQueue<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + " <- " + value);
        lastFunctionId = luaFunctionId;
        handed.add(value);
        // No Lua runs and 0 is always returned, unlike the engine, which calls the Lua function.
        return 0;
    }
}

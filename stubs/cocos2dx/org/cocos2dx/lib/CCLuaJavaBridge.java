// Stand-in for the cocos2d-x Lua bridge: there is no Lua VM, so each call logs what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class CCLuaJavaBridge {
    private static final String TAG = "CCLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "function " + luaFunctionId + " <- " + value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, "global " + luaFunctionName + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}

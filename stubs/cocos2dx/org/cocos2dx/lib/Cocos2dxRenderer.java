// Stand-in for the cocos2d-x engine's renderer: renders nothing.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {
    public static void reinit() {
        Log.d("Cocos2dxRenderer", "reinit");
    }
}

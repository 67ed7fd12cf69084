// Stand-in for the YSDK's YSDKApi (called members only).
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;

public class YSDKApi {
    private static UserRelationListener userListener;

    public static void setUserListener(UserRelationListener listener) {
        userListener = listener;
    }

    /** Answers the signed-in user's info for the platform to the user listener. */
    public static void queryUserInfo(final ePlatform platform) {
        final String name = platform.name().toLowerCase();
        final UserRelationRet ret = new UserRelationRet(platform, name + "_player", name + "_openid_1");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnRelationNotify(ret);
                }
            }
        });
    }

    /** Takes a launch intent; this stand-in has no platform wake-up data, so nothing is handled. */
    public static boolean handleIntent(Intent intent) {
        return false;
    }
}

/*
 * Bridges the game to YSDK user queries and to a server award endpoint, all through static
 * members. WGQueryMyInfo stores the listener and registers it with YSDK. It then starts a user
 * info query, so results arrive through that listener. The two award methods share the static
 * userAwardParam Bundle, which must be assigned before they are called. Each adds a cmd of 1 or 2
 * and posts the Bundle to qq/award.php.
 */
package com.beldelin.platform.android.gamecenter.ysdk;

import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserRelationRet;

public class QQYsdk {

    public static RelationNotify relationNotify;
    /**
     * Shared request Bundle. Both award methods write into this one object, so a key such as
     * awardids set by sendUserAward is still present on a later getUserAward.
     */
    public static Bundle userAwardParam;

    public interface RelationNotify extends com.tencent.ysdk.module.user.UserRelationListener {
        void OnRelationNotify(UserRelationRet userRelationRet);
    }

    public static void WGQueryMyInfo(
            RelationNotify notify) {
        QQYsdk.relationNotify = notify;
        YSDKApi.setUserListener(notify);
        // A ysdk_login value of 0 queries the QQ platform; any other value queries WX.
        YSDKApi.queryUserInfo(BeldelinProxy.getInstance().gameInfo.getInt("ysdk_login") == 0 ? ePlatform.QQ : ePlatform.WX);
    }

    public static void getUserAward(String taskid,
                                    Beldelin.RequestListener listener) {
        // With no Bundle assigned, the call returns without a request and the listener is never
        // invoked.
        if (userAwardParam == null) {
            return;
        }
        userAwardParam.putString("taskid", taskid);
        userAwardParam.putString("cmd", "1");
        // The debug flag is sent as the text true or false.
        userAwardParam.putString("debug", Beldelin.isDebug() + "");
        Beldelin.asyncRequest(Beldelin.getPayInterfaceUrl("qq/award.php"),
                userAwardParam, "POST", listener);
    }

    public static void sendUserAward(String taskid, String awardids,
                                     Beldelin.RequestListener listener) {
        if (userAwardParam == null) {
            return;
        }
        userAwardParam.putString("taskid", taskid);
        userAwardParam.putString("cmd", "2");
        userAwardParam.putString("awardids", awardids);
        userAwardParam.putString("debug", Beldelin.isDebug() + "");
        Beldelin.asyncRequest(Beldelin.getPayInterfaceUrl("qq/award.php"),
                userAwardParam, "POST", listener);
    }

    public static Bundle getUserAwardParam() {
        return userAwardParam;
    }

    public static void onNewIntent(Intent intent) {
        BeldelinUtil.logd("BeldelinQQYsdk", "onNewIntent");
        BeldelinUtil.logd("BeldelinQQYsdk", "onNewIntent");
        YSDKApi.handleIntent(intent);
    }
}

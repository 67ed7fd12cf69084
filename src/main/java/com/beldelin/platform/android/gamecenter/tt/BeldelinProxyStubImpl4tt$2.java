package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Login result handler. Code 0 sends the TT uid and session to the platform's third-party login
 * and hands its answer to the login listener. Any other code reports -104.
 */
final class BeldelinProxyStubImpl4tt$2 extends SdkCallback<String> {
    private final Activity activity;
    private final Beldelin.LoginListener loginListener;

    BeldelinProxyStubImpl4tt$2(Activity activity, Beldelin.LoginListener loginListener) {
        super();
        this.activity = activity;
        this.loginListener = loginListener;
    }

    @Override
    protected final boolean onResult(int result, String msg) {
        if (result == 0) {
            BeldelinUtil.logd("KunlunProxyStubImpl4tt", "login success");
            List<String> list = new ArrayList<String>();
            list.add("uid\":\"" + TTSDKV2.getInstance().getUid());
            list.add("session\":\"" + TTSDKV2.getInstance().getSession());
            String data = BeldelinUtil.listToJson(list);
            //使用渠道的账号信息来联网登录游戏账号
            Beldelin.thirdPartyLogin(activity, data, "tt", Beldelin.isDebug(), new Beldelin.LoginListener() {

                @Override
                public void onComplete(int code, String message, BeldelinEntity entity) {
                    BeldelinToastUtil.hideProgressDialog();
                    loginListener.onComplete(code, message, entity);
                }
            });
        } else {
            BeldelinUtil.logd("KunlunProxyStubImpl4tt", "登录失败：" + msg);
            loginListener.onComplete(-104, "登录失败", null);
        }
        return false;
    }
}

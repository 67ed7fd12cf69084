package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;

/**
 * Init result handler. Code 0 reports success and only then installs the logout listener. Any
 * other code shows the error in a dialog and reports -1.
 */
final class BeldelinProxyStubImpl4tt$1 extends SdkCallback<String> {
    final BeldelinProxyStubImpl4tt stubImpl;
    private final Beldelin.initCallback initCallback;
    private final Activity activity;

    BeldelinProxyStubImpl4tt$1(BeldelinProxyStubImpl4tt stubImpl, Beldelin.initCallback callback, Activity activity) {
        super();
        this.stubImpl = stubImpl;
        this.initCallback = callback;
        this.activity = activity;
    }

    @Override
    protected final boolean onResult(int result, String msg) {
        if (result == 0) {

            //回调通知SDK初始化完成；
            initCallback.onComplete(0, "finish");

            //初始化完成后，设置登出监听器
            TTSDKV2.getInstance().setLogoutListener(new BeldelinProxyStubImpl4tt$1$1(this, activity));
        } else {
            BeldelinToastUtil.showProgressDialog(activity, "", "初始化失败，错误码为：" + result + ",错误信息为：" + msg);
            //回调通知SDK初始化错误；
            initCallback.onComplete(-1, "init error");
        }
        return false;
    }
}

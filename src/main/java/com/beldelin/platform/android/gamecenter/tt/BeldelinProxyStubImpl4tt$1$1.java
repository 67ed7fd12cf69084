package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;

/**
 * Logout listener installed after a successful init. On a TT logout with code 0 it marks the
 * Beldelin user as logged out, hides the float view and reopens login. Other codes are only logged.
 */
final class BeldelinProxyStubImpl4tt$1$1 extends SdkCallback<String> {
    private BeldelinProxyStubImpl4tt$1 callbackOwner;
    private final Activity activity;

    BeldelinProxyStubImpl4tt$1$1(BeldelinProxyStubImpl4tt$1 cls, Activity activity) {
        super();
        this.callbackOwner = cls;
        this.activity = activity;
    }

    @Override
    protected final boolean onResult(int result, String msg) {
        if (result == 0) {
            //通知KunlunSDK变更当前用户为未登录状态；
            if (this.callbackOwner.stubImpl.beldelinProxy.logoutListener != null)
                this.callbackOwner.stubImpl.beldelinProxy.logoutListener.onLogout("onForceReLogin");
            TTSDKV2.getInstance().hideFloatView(activity);
            //重新打开登录接口
            this.callbackOwner.stubImpl.doLogin(activity,callbackOwner.stubImpl.mLoginListener);
        } else {
            BeldelinUtil.logd("KunlunProxyStubImpl4tt","登出失败："+msg);
        }
        // Returns false in every branch.
        return false;
    }
}

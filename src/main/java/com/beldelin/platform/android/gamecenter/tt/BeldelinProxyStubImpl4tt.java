package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.TTSDKV2;
import com.wett.cooperation.container.bean.GameInfo;
import com.wett.cooperation.container.bean.PayInfo;

import java.util.Date;

/**
 * Bridges the Beldelin proxy stub calls to TTSDKV2. The callback classes read this instance's login
 * listener and proxy.
 */
public class BeldelinProxyStubImpl4tt implements BeldelinProxyStub {
    /**
     * Kept by doLogin and reLogin so that a logout can reopen login with the same listener.
     */
    Beldelin.LoginListener mLoginListener;

    /**
     * Set in init. The logout and pay callbacks read its listeners, so init must run before them.
     */
    BeldelinProxy beldelinProxy;

    @Override
    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "logout");
        // Only starts the TT logout. Login is reopened, with this listener, by the logout listener
        // that is registered after a successful init.
        this.mLoginListener = listener;
        TTSDKV2.getInstance().logout(activity);
    }

    @Override
    public void doLogin(final Activity activity, final Beldelin.LoginListener mLoginListener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "login");
        // Saved before login starts, so a later forced logout can reuse it.
        this.mLoginListener = mLoginListener;
        TTSDKV2.getInstance().login(activity, new BeldelinProxyStubImpl4tt$2(activity, mLoginListener));
    }

    @Override
    public void exit(Activity activity, Beldelin.ExitCallback callback) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "exit");
        TTSDKV2.getInstance().uninit(activity, new BeldelinProxyStubImpl4tt$5(callback));

    }

    @Override
    public void init(final Activity activity, Beldelin.initCallback callback) {
        beldelinProxy = BeldelinProxy.getInstance();
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "init");
        boolean flag = beldelinProxy.getMetaData().getBoolean("Beldelin.tt.isLandScape");
        // A true isLandScape flag passes 0, anything else passes 1.
        int mOriention = flag ? 0 : 1;
        GameInfo gameInfo = new GameInfo();
        // $1 reports the result to callback and registers the logout listener only on success.
        TTSDKV2.getInstance().init(activity, gameInfo, false, mOriention, new BeldelinProxyStubImpl4tt$1(this, callback, activity));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TTSDKV2.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
    }

    @Override
    public void onCreate(Application application) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onCreate");
        TTSDKV2.getInstance().prepare(application);
    }

    @Override
    public void onDestroy(Activity activity) {
        TTSDKV2.getInstance().onDestroy(activity);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onDestroy");
    }

    protected void onNewIntent(Intent intent) {
        TTSDKV2.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        TTSDKV2.getInstance().hideFloatView(activity);
        TTSDKV2.getInstance().onPause(activity);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onPause");
    }

    @Override
    public void onRestart(Activity activity) {
        TTSDKV2.getInstance().onRestart(activity);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        TTSDKV2.getInstance().showFloatView(activity);
        TTSDKV2.getInstance().onResume(activity);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onResume");
    }

    @Override
    public void onStop(Activity activity) {
        TTSDKV2.getInstance().onStop(activity);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onStop");
    }

    @Override
    public void purchase(Activity activity, String itemName, final int price, final int appRate, final String cpTradeNo, final Beldelin.PurchaseDialogListener purchaseDialogListener) {

        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "purchase:" + itemName + "," + price + "," + appRate + "," + cpTradeNo);

        //保存支付要素，为单渠道补单提供服务；
        Beldelin.prepareSingleChannelPurchase(activity, cpTradeNo, purchaseDialogListener);

        // $3 receives the server order from "tt", moves to the UI thread and calls pay.
        Beldelin.getOrder("tt", new BeldelinProxyStubImpl4tt$3(this, activity, purchaseDialogListener, price, itemName, cpTradeNo, appRate));

    }

    public void submitRoleInfo(Activity activity, Bundle bundle) {
        String roleId = bundle.getString("roleId");
        String roleName = bundle.getString("roleName");
        // A missing roleLevel reads as 0.
        int level = bundle.getInt("roleLevel");

        TTSDKV2.getInstance().submitGameRoleInfo(activity, Beldelin.getServerId(), roleId, roleName, level,null);
    }

    /**
     * context is cast to Activity, so it must be one.
     */
    void pay(Context context, int price, String itemName, String out_trade_no, Beldelin.PurchaseDialogListener purchaseDialogListener) {
        PayInfo paramsMap = new PayInfo();
        paramsMap.setBody(itemName);
        // Divides by 100, so a price of 650 is sent as 6.5.
        paramsMap.setCpFee(price / 100d);
        paramsMap.setCpTradeNo(out_trade_no);//cp订单号
        paramsMap.setServerName(Beldelin.getServerId());
        // The Beldelin order id is sent as both the trade number and the extra info.
        paramsMap.setExInfo(out_trade_no);
        paramsMap.setSubject(itemName);
        paramsMap.setPayMethod("ALL");
        paramsMap.setCpCallbackUrl(Beldelin.getPayInterfaceUrl("tt/payinterface.php"));//cp回调地址
        // Milliseconds since the epoch.
        paramsMap.setChargeDate(new Date().getTime());
        TTSDKV2.getInstance().pay((Activity) context, paramsMap, new BeldelinProxyStubImpl4tt$4(this, out_trade_no, purchaseDialogListener));
    }

}

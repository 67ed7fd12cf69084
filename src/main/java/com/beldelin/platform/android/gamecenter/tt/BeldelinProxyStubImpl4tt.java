/*
 * Connects the Beldelin platform stub calls to TTSDKV2, the TT channel SDK. Lifecycle calls are
 * forwarded to TT one to one, and onPause and onResume also hide and show TT's float view. init
 * passes TT an orientation code, and on success InitCallback installs LogoutCallback, which
 * reopens login through doLogin with the stored mLoginListener. A purchase runs getOrder, then
 * OrderListener, then PayTask on the UI thread, then pay, then PayCallback. beldelinProxy is
 * assigned only in init, so init must run before LogoutCallback or PayCallback fire, because both
 * read listeners through it.
 */
package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;
import com.wett.cooperation.container.bean.GameInfo;
import com.wett.cooperation.container.bean.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
     * Set only in init. LogoutCallback and PayCallback read its logoutListener and
     * purchaseListener.
     */
    BeldelinProxy beldelinProxy;

    @Override
    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "logout");
        // Only starts the TT logout. Login is reopened, with this listener, by the logout listener
        // that is registered after a successful init.
        this.mLoginListener = listener;
        // If init never succeeded, no logout listener was registered here, so nothing in this
        // class reopens login after this call.
        TTSDKV2.getInstance().logout(activity);
    }

    @Override
    public void doLogin(final Activity activity, final Beldelin.LoginListener mLoginListener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "login");
        // Stored before the TT call so that a later forced logout can rerun doLogin with the same
        // listener.
        this.mLoginListener = mLoginListener;
        // LoginCallback gets its own copy of the listener, so each login attempt reports to the
        // listener it started with.
        TTSDKV2.getInstance().login(activity, new LoginCallback(activity, mLoginListener));
    }

    @Override
    public void exit(Activity activity, Beldelin.ExitCallback callback) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "exit");
        // The game's exit callback is never called directly. UninitCallback picks exit or
        // onNodialog from TT's result code.
        TTSDKV2.getInstance().uninit(activity, new UninitCallback(callback));

    }

    @Override
    public void init(final Activity activity, Beldelin.initCallback callback) {
        // Cached here for the callbacks, and needed just below to read the orientation flag from
        // the metadata.
        beldelinProxy = BeldelinProxy.getInstance();
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "init");
        boolean flag = beldelinProxy.getMetaData().getBoolean("Beldelin.tt.isLandScape");
        // Landscape (true) maps to 0 and portrait (false) maps to 1, and this code is the fourth
        // argument to TT init.
        int mOriention = flag ? 0 : 1;
        // Passed to TT with no fields set.
        GameInfo gameInfo = new GameInfo();
        // InitCallback reports the result to callback and registers the logout listener only on success.
        TTSDKV2.getInstance().init(activity, gameInfo, false, mOriention, new InitCallback(this, callback, activity));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // TT sees the result first. The log line comes after the forward.
        TTSDKV2.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
    }

    @Override
    public void onCreate(Application application) {
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onCreate");
        // Runs at application creation, before any Activity-based call such as init.
        TTSDKV2.getInstance().prepare(application);
    }

    @Override
    public void onDestroy(Activity activity) {
        TTSDKV2.getInstance().onDestroy(activity);
        BeldelinUtil.logd("KunlunProxyStubImpl4tt", "onDestroy");
    }

    /**
     * Has no Activity parameter, unlike the other lifecycle forwards, and passes only the intent
     * to TT.
     */
    protected void onNewIntent(Intent intent) {
        TTSDKV2.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        // Pairs with showFloatView in onResume, so the float view is shown only while the activity
        // is resumed.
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
        // Shown before TT's onResume, mirroring onPause, which hides it before TT's onPause.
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

        // OrderListener receives the server order from "tt", moves to the UI thread and calls pay.
        Beldelin.getOrder("tt", new OrderListener(this, activity, purchaseDialogListener, price, itemName, cpTradeNo, appRate));

    }

    /**
     * Reads the keys roleId, roleName and roleLevel from the bundle. A missing level reads as 0
     * and a missing name or id reads as null, and both are passed to TT as they are. The server id
     * comes from Beldelin, not from the bundle.
     */
    public void submitRoleInfo(Activity activity, Bundle bundle) {
        String roleId = bundle.getString("roleId");
        String roleName = bundle.getString("roleName");
        int level = bundle.getInt("roleLevel");

        // The last argument, a callback, is null, so no result of the submit is handled here.
        TTSDKV2.getInstance().submitGameRoleInfo(activity, Beldelin.getServerId(), roleId, roleName, level,null);
    }

    /**
     * out_trade_no is the Beldelin order id supplied by PayTask. context must be an Activity,
     * because it is cast for TT's pay. Called from PayTask on the UI thread.
     */
    void pay(Context context, int price, String itemName, String out_trade_no, Beldelin.PurchaseDialogListener purchaseDialogListener) {
        PayInfo payInfo = new PayInfo();
        payInfo.setBody(itemName);
        // The integer price is divided by 100 as a double, so 600 becomes 6.0 and 1 becomes 0.01.
        payInfo.setCpFee(price / 100d);
        payInfo.setCpTradeNo(out_trade_no);//cp订单号
        // The Beldelin server id is sent in TT's server-name field.
        payInfo.setServerName(Beldelin.getServerId());
        // The Beldelin order id is sent as both the trade number and the extra info.
        payInfo.setExInfo(out_trade_no);
        payInfo.setSubject(itemName);
        payInfo.setPayMethod("ALL");
        // The callback URL is built by Beldelin from the relative path tt/payinterface.php.
        payInfo.setCpCallbackUrl(Beldelin.getPayInterfaceUrl("tt/payinterface.php"));//cp回调地址
        // The charge time is the epoch milliseconds at the moment pay is called.
        payInfo.setChargeDate(new Date().getTime());
        // PayCallback keeps the same order id so that the proxy purchase listener can be told
        // which order succeeded.
        TTSDKV2.getInstance().pay((Activity) context, payInfo, new PayCallback(this, out_trade_no, purchaseDialogListener));
    }

    /**
     * Receives TT's init result. It holds the stub so that the logout listener it installs can
     * reach the stub's login listener and proxy.
     */
    static final class InitCallback extends SdkCallback<String> {
        final BeldelinProxyStubImpl4tt stubImpl;
        private final Beldelin.initCallback initCallback;
        private final Activity activity;

        InitCallback(BeldelinProxyStubImpl4tt stubImpl, Beldelin.initCallback callback, Activity activity) {
            super();
            this.stubImpl = stubImpl;
            this.initCallback = callback;
            this.activity = activity;
        }

        @Override
        protected final boolean onResult(int result, String msg) {
            // Only code 0 counts as success. Every other code, including positive ones, takes the
            // error path.
            if (result == 0) {

                //回调通知SDK初始化完成；
                initCallback.onComplete(0, "finish");

                //初始化完成后，设置登出监听器
                TTSDKV2.getInstance().setLogoutListener(new LogoutCallback(this, activity));
            } else {
                // The dialog text carries both TT's code and message, for example code 5 with
                // message x yields both values in the shown string.
                BeldelinToastUtil.showProgressDialog(activity, "", "初始化失败，错误码为：" + result + ",错误信息为：" + msg);
                //回调通知SDK初始化错误；
                initCallback.onComplete(-1, "init error");
            }
            // Each SdkCallback handler in this class returns false for every result.
            return false;
        }
    }

    /**
     * Logout listener installed after a successful init. On a TT logout with code 0 it marks the
     * Beldelin user as logged out, hides the float view and reopens login. Other codes are only logged.
     */
    static final class LogoutCallback extends SdkCallback<String> {
        /**
         * Used only to reach the stub instance through InitCallback.stubImpl.
         */
        private InitCallback callbackOwner;
        private final Activity activity;

        LogoutCallback(InitCallback callbackOwner, Activity activity) {
            super();
            this.callbackOwner = callbackOwner;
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
            return false;
        }
    }

    /**
     * Login result handler. Code 0 sends the TT uid and session to the platform's third-party login
     * and hands its answer to the login listener. Any other code reports -104.
     */
    static final class LoginCallback extends SdkCallback<String> {
        private final Activity activity;
        private final Beldelin.LoginListener loginListener;

        LoginCallback(Activity activity, Beldelin.LoginListener loginListener) {
            super();
            this.activity = activity;
            this.loginListener = loginListener;
        }

        @Override
        protected final boolean onResult(int result, String msg) {
            if (result == 0) {
                BeldelinUtil.logd("KunlunProxyStubImpl4tt", "login success");
                List<String> list = new ArrayList<String>();
                // Each entry joins a key and a value with a quote, colon, quote sequence and
                // leaves off the outer quotes. For example, uid 42 yields uid":"42.
                list.add("uid\":\"" + TTSDKV2.getInstance().getUid());
                list.add("session\":\"" + TTSDKV2.getInstance().getSession());
                // listToJson turns the two entries into the data string sent to the platform
                // login.
                String data = BeldelinUtil.listToJson(list);
                //使用渠道的账号信息来联网登录游戏账号
                Beldelin.thirdPartyLogin(activity, data, "tt", Beldelin.isDebug(), new Beldelin.LoginListener() {

                    @Override
                    public void onComplete(int code, String message, BeldelinEntity entity) {
                        // The progress dialog is hidden for every platform result, success or
                        // failure, before the game's listener is called.
                        BeldelinToastUtil.hideProgressDialog();
                        loginListener.onComplete(code, message, entity);
                    }
                });
            } else {
                BeldelinUtil.logd("KunlunProxyStubImpl4tt", "登录失败：" + msg);
                // A TT login failure gets a null entity, so listeners must check the code before
                // using the entity.
                loginListener.onComplete(-104, "登录失败", null);
            }
            return false;
        }
    }

    /**
     * Handles the Beldelin order response. Status 0 with an "order_id" field starts payment. Otherwise
     * the user sees a toast and the listener gets the status code. It gets -1 when the JSON cannot be
     * parsed or lacks order_id.
     */
    static final class OrderListener implements Beldelin.GetOrderListener {
        private final Beldelin.PurchaseDialogListener purchaseDialogListener;
        private final int price;
        private final String itemName;
        private final String cpTradeNo;
        BeldelinProxyStubImpl4tt stubImpl;
        private final Activity activity;
        private final int appRate;

        OrderListener(final BeldelinProxyStubImpl4tt stubImpl, Activity activity, Beldelin.PurchaseDialogListener purchaseDialogListener, int price, String itemName, String cpTradeNo, int appRate) {
            this.stubImpl = stubImpl;
            this.activity = activity;
            this.purchaseDialogListener = purchaseDialogListener;
            this.price = price;
            this.itemName = itemName;
            this.cpTradeNo = cpTradeNo;
            this.appRate = appRate;
        }

        @Override
        public final void onComplete(int statusCode, String msg, BeldelinDataEntity data) {
            if (statusCode == 0) {
                // Read only when the status is 0, since data is used only on that path.
                String datastr = data.getData();
                try {
                    final JSONObject originJsobObj = BeldelinUtil.parseJson(datastr);
                    // getString throws JSONException when order_id is absent, which sends that
                    // case to the catch below.
                    final String orderId = originJsobObj.getString("order_id");

                    // The Beldelin orderId goes to PayTask, which sends it to pay as out_trade_no.
                    activity.runOnUiThread(new PayTask(this, activity, price, itemName, orderId, cpTradeNo, appRate, purchaseDialogListener));

                } catch (JSONException e) {
                    BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
                    purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
                }
            } else {
                BeldelinToastUtil.showMessage(activity, msg);
                purchaseDialogListener.onComplete(statusCode, msg);
            }
        }
    }

    /**
     * Posted by OrderListener so that pay runs on the UI thread. The Beldelin order id, not
     * cpTradeNo, becomes the trade number sent to TT. cpTradeNo and appRate are carried but never
     * reach pay.
     */
    static final class PayTask implements Runnable {

        private final Beldelin.PurchaseDialogListener purchaseDialogListener;
        private final String cpTradeNo;

        private final int price;
        private final String itemName;
        private OrderListener runnableOwner;
        private final Activity activity;
        private final String orderId;
        private final int appRate;

        PayTask(final OrderListener runnableOwner, Activity activity, int price, String itemName, String orderId, String cpTradeNo, int appRate, Beldelin.PurchaseDialogListener purchaseDialogListener) {
            this.runnableOwner = runnableOwner;
            this.activity = activity;
            this.price = price;
            this.itemName = itemName;
            this.orderId = orderId;
            this.cpTradeNo = cpTradeNo;
            this.appRate = appRate;
            this.purchaseDialogListener = purchaseDialogListener;
        }

        @Override
        public final void run() {
            // Reaches pay through the owning OrderListener's stub reference. runnableOwner is used
            // only for this.
            runnableOwner.stubImpl.pay(activity, price, itemName, orderId, purchaseDialogListener);
        }

    }

    /**
     * Receives TT's pay result for one order. Code 0 notifies the proxy purchase listener, if one
     * is set, with the order id, then notifies the dialog listener with 0. Any other code sends
     * only -1 and TT's message to the dialog listener, and the proxy listener is not told.
     */
    static final class PayCallback extends SdkCallback<String> {
        private BeldelinProxyStubImpl4tt stubImpl;
        private final Beldelin.PurchaseDialogListener purchaseDialogListener;
        private final String orderId;

        PayCallback(BeldelinProxyStubImpl4tt stubImpl, String orderId, Beldelin.PurchaseDialogListener purchaseDialogListener) {
            super();
            this.stubImpl = stubImpl;
            this.orderId = orderId;
            this.purchaseDialogListener = purchaseDialogListener;
        }

        @Override
        protected final boolean onResult(int result, String msg) {

            if (result == 0) {
                // beldelinProxy was set in init, and the proxy listener is optional, so it is
                // checked for null.
                if (this.stubImpl.beldelinProxy.purchaseListener != null) {
                    this.stubImpl.beldelinProxy.purchaseListener.onComplete(0, orderId);
                }

                // The dialog listener gets TT's message rather than the order id, which only the
                // proxy listener receives.
                this.purchaseDialogListener.onComplete(0, msg);
            } else {
                this.purchaseDialogListener.onComplete(-1, msg);
            }

            return false;
        }
    }

    /**
     * Uninit result handler for exit. Code 0 means TT has shut down, so the game exits. Any other
     * code hands the exit back to the game's own dialog.
     */
    static final class UninitCallback extends SdkCallback<String> {
        private final Beldelin.ExitCallback exitCallback;

        UninitCallback(Beldelin.ExitCallback exitCallback) {
            super();
            this.exitCallback = exitCallback;
        }

        @Override
        protected final boolean onResult(int result, String msg) {
            if (result == 0) {
                exitCallback.exit();
            } else {
                // Only code 0 leads to exit. Every other uninit code, including positive ones,
                // goes to onNodialog.
                exitCallback.onNodialog();
            }
            return false;
        }
    }
}

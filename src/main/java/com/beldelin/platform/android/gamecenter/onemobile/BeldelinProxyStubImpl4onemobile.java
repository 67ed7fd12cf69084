/*
 * Connects the shared Beldelin login, purchase and lifecycle calls to the OneMobile SDK. init must
 * run first, because it caches the BeldelinProxy singleton that purchase, onActivityResult and
 * reLogin read metadata and global listeners from. Login sends the SDK result on one of two paths:
 * a username/password bundle to Beldelin.loginRequst, or appid/token/uid fields to
 * Beldelin.thirdPartyLogin. Either way, the outcome is relayed to the caller's listener. Purchase
 * first fetches a server order id through Beldelin.getOrder, then hands a one-product list to
 * OneMobile.getPayChannel. The payment outcome comes back later as a result code in
 * onActivityResult.
 */
package com.beldelin.platform.android.gamecenter.onemobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

import me.onemobile.sdk.OneMobile;
import me.onemobile.sdk.bean.AuthInfo;
import me.onemobile.sdk.bean.OSPayProduct;

import org.json.JSONException;

public class BeldelinProxyStubImpl4onemobile implements BeldelinProxyStub{
	/**
	 * Set only in init and null until then, so purchase, onActivityResult code 400 and reLogin
	 * depend on init having run.
	 */
	private BeldelinProxy beldelinProxy;

	@Override
	public void doLogin(final Activity activity, final Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "login");
		// Ends any current SDK session before showing login, so each call starts a fresh sign-in
		// rather than reusing the previous account.
		OneMobile.logout(activity);
		OneMobile.login(activity, new me.onemobile.sdk.LoginListener() {
			
			@Override
			public void onSucceeded(String uid, String token, AuthInfo authInfo) {
				// Auth type "4" supplies a name and password, which are sent as a platform account
				// login. Every other type goes through the third-party login path with the SDK uid
				// and token.
				if("4".equals(authInfo.getAuthType())){
					Bundle account = new Bundle();
					account.putString("username", authInfo.getAuthName());
					account.putString("userpass", authInfo.getAuthPass());
					Beldelin.loginRequst(activity, account, new Beldelin.LoginListener() {

						@Override
						public void onComplete(int resultCode, String msg,
								BeldelinEntity data) {
							listener.onComplete(resultCode, msg, data);
						}
					});
				}else{
					List<String> list = new ArrayList<String>();
					// Each entry holds a key, the ":" separator with its inner quotes, and the raw
					// value in one string, for example appid":"abc. BeldelinUtil.listToJson builds
					// the params from the list, and the app id comes from the manifest metadata
					// key shown.
					list.add("appid\":\""+BeldelinUtil.getMetadata(activity, "me.onemobile.sdk.CLIENT_ID") );
					list.add("token\":\""+token );
					list.add("uid\":\""+uid );
					String params = BeldelinUtil.listToJson(list);
					BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
					// The result code, message and entity from the platform login are forwarded
					// unchanged to the caller's listener.
					Beldelin.thirdPartyLogin(activity, params, "onemobile",Beldelin.isDebug(),new Beldelin.LoginListener() {
						
						@Override
						public void onComplete(int resultCode, String msg, BeldelinEntity data) {
							listener.onComplete(resultCode, msg, data);
						}

					});
				
				}
			}
			
			@Override
			public void onSucceeded(String uid, String token) {
				
			}
			
			@Override
			public void onFailed(int errorCode) {
				// The SDK error code is not passed on. Every failure reports -104 and cancellation
				// reports -103, both with a null entity.
				listener.onComplete(-104, "登录失败", null);
			}
			
			@Override
			public void onCanceled() {
				listener.onComplete(-103, "登录取消", null);
			}
		});
	
	}

	@Override
	public void exit(Activity activity,Beldelin.ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "exit");
		// No exit dialog is shown here, and onNodialog leaves exit handling to the caller.
		callback.onNodialog();
	}

	@Override
	public void init(Activity activity,Beldelin.initCallback callback) {
		beldelinProxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "init");
		// Completes at once with code 0, since this adapter makes no SDK init call.
		callback.onComplete(0, "finish");
	}

	@Override
	public void onActivityResult(Activity activity,int requestCode, int resultCode,
			Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onActivityResult: "+"requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
        String msg = "";
        // Maps the SDK activity result code to a message that is passed to Beldelin.purchaseClose
        // for every code, including cancel 0 and the login codes 100 and 110.
        switch (resultCode) {
            case 0:
                msg = "取消";
                break;

            case 100:
                msg = "登录成功";
                break;
            case 110:
                msg = "登录失败";
                break;

            case 200:
                msg = "充值成功";
                break;
            case 210:
                msg = "充值失败";
                break;

            case 300:
                msg = "现金支付成功";
                break;
            case 310:
                msg = "现金支付失败";
                break;
            case 400:
                // Only code 400 notifies the global purchase listener, using the order_id extra of
                // the returned Intent, so data must be non-null for this code.
                msg = "商品购买成功，订单号: [" + data.getStringExtra("order_id") + "]";
                if(beldelinProxy.purchaseListener!=null)beldelinProxy.purchaseListener.onComplete(0, data.getStringExtra("order_id"));
                break;
            case 410:
                msg = "商品购买失败";
                break;

            default:
                // Codes not listed above, other than 1000, leave msg as the empty string set at
                // the start.
                if(resultCode == 1000){
                    msg = "服务器错误";
                }
        }
         Beldelin.purchaseClose(msg);
	}

	@Override
	public void onCreate(Application app) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onCreate");
	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onDestroy");
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onResume");
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "onStop");
	}

	@Override
	public void purchase(final Activity activity,final String itemName, final int price, final int appRate
			, String orderId,final Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "purchase:"+itemName+","+price+","+appRate+","+orderId);
		 // The caller's orderId and listener are registered here, but the order actually paid is
		 // the new order_id returned by getOrder below.
		 Beldelin.prepareSingleChannelPurchase(activity, orderId, listener);
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		Beldelin.getOrder("onemobile", new Beldelin.GetOrderListener() {

			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity data) {
				// The loading dialog is hidden on every outcome before the branch.
				BeldelinToastUtil.hideProgressDialog();
				if(code == 0){
                    final String json = data.getData();
                    try {
                    	// This server order_id shadows the orderId parameter and is the one sent
                    	// to the SDK.
                    	final String orderId = BeldelinUtil.parseJson(json).getString("order_id");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                    			
                            	// The channel comes from the metadata string. A missing or
                            	// non-numeric value makes parseInt throw, leaving channel at 0,
                            	// which shows a channel error toast and returns without calling
                            	// the listener.
                            	String channelInt = beldelinProxy.getMetaData().getString("Beldelin.onemobile.channel");
                            	
                            	int channel = 0;
                            	try{
                            		channel = Integer.parseInt(channelInt);
                            	}catch (NumberFormatException e){
                            		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", e.getMessage());
								}
                            	if(channel == 0){
                            		BeldelinToastUtil.showMessage(activity,"渠道异常");
                            		return;
                            	}

				    			// itemName serves as both product name and description, and price
				    			// is passed through as received.
				    			OSPayProduct product = new OSPayProduct(itemName, itemName, price, orderId, channel);
				    			ArrayList<OSPayProduct> products=new ArrayList<OSPayProduct>();
				    			products.add(product);
				    			
				                // True shows a loading dialog while the SDK handles payment, whose
				                // result arrives through onActivityResult. False only shows a
				                // payment error toast.
				                boolean isSuucess = OneMobile.getPayChannel(activity, products);
				                if(isSuucess){
									BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
				                }else{
					                BeldelinToastUtil.showMessage(activity,"支付异常");
				                }
                            }
                        });
                    } catch (JSONException e) {
                        BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
                        // A response whose JSON cannot be parsed or lacks order_id is reported to
                        // the caller as -1.
                        listener.onComplete(-1, "生成订单失败，请稍后再试");
                    }

				}else{
					BeldelinToastUtil.showMessage(activity, msg);
					// Server-side order errors are shown and passed on with their own code and
					// message.
					listener.onComplete(code, msg);
				}
			}
		});

	}

	@Override
	public void reLogin(Activity activity,final Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4onemobile", "logout");
			// Logs out, notifies the global logout listener if one is registered, then runs the
			// normal login flow, which logs out once more before showing the login screen.
			OneMobile.logout(activity);
			if(beldelinProxy.logoutListener!=null)beldelinProxy.logoutListener.onLogout("success");
			doLogin(activity, listener);
	}
}

/*
 * Connects the shared Beldelin login, purchase and lifecycle calls to the Snail SDK
 * (SnailCommplatform). init caches the BeldelinProxy singleton, reads the app id, app key and
 * orientation from its metadata, and initialises the SDK. Login and purchase read the same
 * metadata and proxy, so they depend on init having run. A successful SDK login becomes a signed
 * parameter set checked through Beldelin.thirdPartyLogin. A purchase first obtains a server order
 * id through Beldelin.getOrder, then starts snailUniPay, whose callback reports to the global
 * purchase listener and to the caller. Pause, resume and destroy are forwarded to the SDK.
 */
package com.beldelin.platform.android.gamecenter.snail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinUtil;
import com.snailgame.mobilesdk.OnInitCompleteListener;
import com.snailgame.mobilesdk.OnLoginProcessListener;
import com.snailgame.mobilesdk.OnPayProcessListener;
import com.snailgame.mobilesdk.SnailCommplatform;
import com.snailgame.mobilesdk.entry.SnailBuyInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BeldelinProxyStubImpl4snail implements BeldelinProxyStub {
	/**
	 * Set in init, and read by login, purchase and reLogin for metadata and the global listeners.
	 */
	BeldelinProxy beldelinProxy;
	/**
	 * Filled in init with the app id and key from metadata, then handed to snailInit.
	 */
	public com.snailgame.mobilesdk.entry.SnailAppInfo appInfo;
	
	@Override
	public void doLogin(final Activity activity,final Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "login");
		// 登陆操作，并设置回调接口
		SnailCommplatform.getInstance().snailLogin(activity, new OnLoginProcessListener() {
			
			//登陆回调
			@Override
			public void finishLoginProcess(int loginCode) {
				// Only loginCode 0 proceeds to the platform login. Code -2 counts as a cancel and
				// any other code as a failure.
				if (loginCode == 0) {
					BeldelinUtil.logd("KunlunProxyStubImpl4snail", "login success");
					List<String> list = new ArrayList<String>();
			    	int appId = beldelinProxy.getMetaData().getInt("Beldelin.snail.appId");
			    	// act is fixed at 4 and appears both in the signed string and in the sent
			    	// fields.
			    	int act=4;
			    	String uin=SnailCommplatform.getInstance().getLoginUin() ;
			    	String sessionId=SnailCommplatform.getInstance().getSessionId() ;
			    	String appKey = beldelinProxy.getMetaData().getString("Beldelin.snail.appKey");
			    	// The token is the digest from BeldelinUtil.md5 of appId, act, uin, sessionId
			    	// and appKey joined with no separators. For example, appId 10, uin u1, session
			    	// s1 and key k are hashed as "104u1s1k". The appKey itself is not added to the
			    	// list, only the token derived from it.
			    	String params = String.format("%s%s%s%s%s", appId,act,uin,sessionId,appKey);
			    	String token = BeldelinUtil.md5(params);
			    	list.add("appId\":\""+appId );
			    	list.add("act\":\""+act );
			    	list.add("uin\":\""+uin );
			    	list.add("sessionId\":\""+sessionId );
			    	list.add("token\":\""+token );
			    	String checkSign = BeldelinUtil.listToJson(list);
			    	BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
			    	//使用渠道的check_sign参数来联网登录游戏账号
			    	Beldelin.thirdPartyLogin(activity, checkSign,"snail",Beldelin.isDebug(), new Beldelin.LoginListener() {
						
						@Override
						public void onComplete(int resultCode, String msg, BeldelinEntity data) {
							// Hides the dialog shown before the request, then forwards the
							// platform login result unchanged.
							BeldelinToastUtil.hideProgressDialog();
							loginListener.onComplete(resultCode, msg, data);
						}
					});
				}
				else {
					if (-2 == loginCode) {// 取消登陆
						// The SDK code is not passed on: a cancel reports -102 and any other
						// failure -103, both with a null entity.
						loginListener.onComplete(-102, "取消登录", null);
						return;
					} else {// 登陆失败
						loginListener.onComplete(-103, "登陆失败", null);
						return;
					}
				}
			}
		});
	}

	@Override
	public void exit(Activity activity,Beldelin.ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "exit");
		// No exit dialog is shown, and onNodialog leaves exit handling to the caller.
		callback.onNodialog();
	}

	@Override
	public void init(Activity activity,final Beldelin.initCallback callback) {
		beldelinProxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "init");
		
		// A missing metadata key reads as false, which gives portrait orientation 0.
		boolean isLandScape = beldelinProxy.getMetaData().getBoolean("Beldelin.snail.isLandScape");
		int orientation = 0;
		if(isLandScape){
			orientation = 1;
		}else{
			orientation = 0;
		}
		
		 appInfo = new com.snailgame.mobilesdk.entry.SnailAppInfo();
		appInfo.setAppId(beldelinProxy.getMetaData().getInt("Beldelin.snail.appId"));// appid
		appInfo.setAppKey(beldelinProxy.getMetaData().getString("Beldelin.snail.appKey"));// appkey
		SnailCommplatform.getInstance().snailSetScreenOrientation(orientation);//0竖屏，1横屏
		// The caller is completed only from the SDK callback: initCode 0 reports 0, and any
		// non-zero initCode reports -1.
		SnailCommplatform.getInstance().snailInit(activity, appInfo, new OnInitCompleteListener() {
			
			@Override
			public void onComplete(int initCode) {
				if(initCode != 0){
					callback.onComplete(-1, "init fail");
					return;
				}
				callback.onComplete(0, "finish");
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity,int requestCode, int resultCode,
			Intent data) {
		// Only logs, since the login and pay results here arrive through SDK listeners instead.
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onActivityResult: "+"requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
	}

	@Override
	public void onCreate(Application app) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onCreate");
	}

	@Override
	public void onDestroy(Activity activity) {
		// Releases the SDK floating view tied to this activity.
		SnailCommplatform.getInstance().destoryFloatView(activity);
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onDestroy");
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onPause");
		// Pause and resume are forwarded so the SDK sees the activity's state changes.
		SnailCommplatform.getInstance().snailOnPause();
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onResume");
		SnailCommplatform.getInstance().snailOnResume();
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "onStop");
	}

	@Override
	public void purchase(final Activity activity,final String itemName, final int price, final int rate
			, String orderId,final Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "purchase:"+itemName+","+price+","+rate+","+orderId);
		// The caller's orderId and listener are registered here, but the SDK is paid against the
		// new order_id from getOrder.
		Beldelin.prepareSingleChannelPurchase(activity, orderId, listener);
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		Beldelin.getOrder("snail", new Beldelin.GetOrderListener() {

			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity data) {
				BeldelinToastUtil.hideProgressDialog();
				if(code == 0){
                    final String json = data.getData();
                    try {
                    	// This server order_id shadows the orderId parameter and becomes the SDK
                    	// serial.
                    	final String orderId = BeldelinUtil.parseJson(json).getString("order_id");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                    			// price is taken in hundredths of the unit the SDK price uses.
                    			// Integer division drops the remainder, so 650 becomes 6.
                    			int money = price / 100;
                            	SnailBuyInfo mBuyInfo = new SnailBuyInfo();
            					mBuyInfo.setSerial(orderId);// 订单号
            					// The product id is money / rate * 100 with integer division.
            					// Price 600 and rate 1 give money 6 and id "600", while rate 10
            					// gives 6 / 10 = 0 and id "0". rate must be non-zero.
            					mBuyInfo.setProductId(String.valueOf(money / rate * 100));// 商品ID 
            				  	BeldelinUtil.logd("KunlunProxyStubImpl4snail", money / rate * 100+"productid");
            					mBuyInfo.setProductName(itemName);// 商品名
            					mBuyInfo.setProductPrice(money);// 商品价格，单位元
            					List<String>list = new ArrayList<String>();
            					// The description is a JSON object holding the Beldelin.productId
            					// metadata integer, which is 0 if the key is absent.
            					list.add("productId\":\""+String.valueOf(beldelinProxy.getMetaData().getInt("Beldelin.productId")));
            					mBuyInfo.setPayDescription(BeldelinUtil.listToJson(list));// 商品描述
            					// The immediate return code is only logged, and the final result
            					// comes through finishPayProcess.
            					int payErrCode = SnailCommplatform.getInstance().snailUniPay(mBuyInfo, activity,
                            			new OnPayProcessListener() {
            						@Override
            						public void finishPayProcess(int payErrCode) {
            							// -2004 and -2002 show a cancel toast and other non-zero
            							// codes a failure toast. Only 0 notifies the global
            							// purchase listener with the server order id.
            							if(payErrCode == -2004||payErrCode == -2002){
                                    		BeldelinToastUtil.showMessage(activity, "取消购买");
            							}else if(payErrCode != 0) {
                                    		BeldelinToastUtil.showMessage(activity, "购买失败");
            							} else {  
            								if(beldelinProxy.purchaseListener!=null)beldelinProxy.purchaseListener.onComplete(0, orderId);
                                    		BeldelinToastUtil.showMessage(activity, "购买成功");
            							}
            							// The caller's listener receives 0 and a fixed message for
            							// every payErrCode, so success, cancel and failure are
            							// told apart only by the toast and the global purchase
            							// listener.
            							listener.onComplete(0, "snail onPaymentCompleted");
            						}
            					});
            					
            					if (payErrCode != 0) {  
                                    BeldelinUtil.logd("KunlunProxyStubImpl4snail", "pay failed payError is " + payErrCode); 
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
	public void reLogin(Activity activity,Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4snail", "relogin");
		// Logs out of the SDK and notifies the global logout listener if one is set, before
		// starting a fresh login with the same listener.
		SnailCommplatform.getInstance().snailLogout(activity);
		if(beldelinProxy.logoutListener!=null)beldelinProxy.logoutListener.onLogout("success");
		doLogin(activity, listener);
	}

}

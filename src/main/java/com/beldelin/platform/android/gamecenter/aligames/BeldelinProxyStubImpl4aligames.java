/*
 * Connects the platform's channel interface to UCGameSdk. init registers an event receiver and
 * starts the SDK. The SDK then reports init, login, logout, payment and exit results later through
 * that receiver, not as return values. The listeners passed to init, doLogin, reLogin, purchase
 * and exit are kept in fields so the receiver can answer them. init must run first, because the
 * receiver uses mActivity, mCallback and beldelinProxy, which init sets. Login fills accountId and
 * order creation fills sign, and both feed the payment call.
 */
package com.beldelin.platform.android.gamecenter.aligames;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.Beldelin.ExitCallback;
import com.beldelin.platform.android.Beldelin.GetOrderListener;
import com.beldelin.platform.android.Beldelin.LoginListener;
import com.beldelin.platform.android.Beldelin.PurchaseDialogListener;
import com.beldelin.platform.android.Beldelin.RegistListener;
import com.beldelin.platform.android.Beldelin.initCallback;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.widget.BeldelinDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BeldelinProxyStubImpl4aligames implements BeldelinProxyStub {
	/**
	 * Last role values given to submitRoleInfo, kept as strings in whatever form the bundle held
	 * them.
	 */
	private String roleId = "";
	private String roleName = "";
	private String roleLevel = "";
	LoginListener loginListener;
	public initCallback mCallback;
	BeldelinProxy beldelinProxy;
	PurchaseDialogListener purchaseDialogListener; 
	ExitCallback exitCallback;
	/**
	 * Set from the "sid" field of the third-party login response. It stays empty until a login
	 * response parses, and it is sent with each order and payment.
	 */
	String accountId = "";
	/**
	 * Signature from the order server. Each successful order replaces it, and it is passed
	 * straight to the SDK pay call.
	 */
	String sign = "";
	Activity mActivity;
	/**
	 * Set just before the SDK pay call. onResume reports a payment only while this is true, and it
	 * is cleared there or by the pay-exit event.
	 */
	boolean payInProgress = false;
	/**
	 * Order id of the latest pay attempt, handed to the proxy's purchase listener when the payment
	 * panel is treated as closed.
	 */
	String payCallbackInfo = "";
	
	@Override
	public void init(Activity mActivity, initCallback mCallback) {
		this.beldelinProxy = BeldelinProxy.getInstance();
		this.mActivity = mActivity;
		this.mCallback = mCallback;
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "init");
		GameParamInfo gameParams = new GameParamInfo();
		// Channel settings come from the meta-data bundle held by the proxy. The same game id is
		// read again for orders and for login.
		gameParams.setGameId(beldelinProxy.getMetaData().getInt("Beldelin.uc.gameId")); // 游戏ID

		gameParams.setEnablePayHistory(beldelinProxy.getMetaData().getBoolean("Beldelin.uc.payHistory")); // 支付记录入口
		gameParams.setEnableUserChange(beldelinProxy.getMetaData().getBoolean("Beldelin.uc.userChange")); // 切换用户入口
		
		boolean isDebug = beldelinProxy.getMetaData().getBoolean("Beldelin.uc.isDebug");
		// Debug meta-data raises SDK logging to DEBUG and turns on debugMode; otherwise only
		// errors are logged.
		UCLogLevel logLevel = isDebug?UCLogLevel.DEBUG:UCLogLevel.ERROR;// SDK Log级别
		boolean isLandscape = beldelinProxy.getMetaData().getBoolean("Beldelin.uc.isLandscape");
		gameParams.setOrientation(isLandscape?UCOrientation.LANDSCAPE:UCOrientation.PORTRAIT); // 游戏横竖屏参数设置。UCOrientation.LANDSCAPE：横屏。UCOrientation.PORTRAIT：竖屏。

		// 创建SDK所需参数对象
		SDKParams params = new SDKParams();
		params.put("logLevel", logLevel);// 日志级别
		params.put("debugMode", isDebug);
		params.put("gameParams", gameParams);

		// 注册游戏生命周期回调监听
		UCGameSdk.defaultSdk().registeSDKEventReceiver(eventReceiver);
		
		// Without a network the SDK is not started. The dialog's settings button only opens the
		// system settings screen, and its quit button reports init failure through mCallback.
		if(BeldelinUtil.isNetworkAvailable(mActivity)) {
			// Init success is not reported here; it arrives later as the receiver's init-success
			// event. Only a missing-activity error is answered directly, with -1.
			try {
				// 调用SDK初始化接口
				UCGameSdk.defaultSdk().initSdk(mActivity, params);
			} catch (AliLackActivityException e) {
				BeldelinToastUtil.showMessage(mActivity, "初始化失败，请重启游戏");
				mCallback.onComplete(-1, "error:" + e.getMessage());
			}
		} else {
			BeldelinDialog dialog = new BeldelinDialog(mActivity);
			dialog.setTitle("网络未连接,请设置网络");
			dialog.setPositiveButton("设置", new OpenNetworkSettings(mActivity));
			dialog.setNegativeButton("退出", new ExitWithoutNetwork());
			dialog.show();
		}		
	}

	@Override
	public void doLogin(Activity mActivity, LoginListener loginListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "login");
		// Stored so the receiver's login events can answer this caller. Both SDK exceptions are
		// reported at once with -104.
		this.loginListener = loginListener;
		try {
			UCGameSdk.defaultSdk().login(mActivity, null);
		} catch (AliLackActivityException e) {
			loginListener.onComplete(-104, "登录错误："+e.getMessage(), null);
		} catch (AliNotInitException e) {
			loginListener.onComplete(-104, "登录错误："+e.getMessage(), null);
		} 
	}

	@Override
	public void reLogin(Activity mActivity, LoginListener loginListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "logout");
		// The SDK logout-success event calls doLogin again with this stored listener, so the same
		// listener gets the new login result.
		this.loginListener = loginListener;
		try {
			UCGameSdk.defaultSdk().logout(mActivity, null);
		} catch (AliLackActivityException e) {
			loginListener.onComplete(-105, "登出错误："+e.getMessage(), null);
		} catch (AliNotInitException e) {
			loginListener.onComplete(-104, "登出错误："+e.getMessage(), null);
		} 
	}

	@Override
	public void purchase(Activity activity, final String itemName, final int amount, final int appRate,
			final String cpTradeNo, final PurchaseDialogListener purchaseDialogListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "purchase:" + itemName + "," + amount + "," + appRate + "," + cpTradeNo);
		
		Beldelin.prepareSingleChannelPurchase(activity, cpTradeNo, purchaseDialogListener);
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		// The amount is divided by 100 and formatted with two decimals, e.g. 650 gives "6.50" and
		// 50 gives ".50". The fixed Chinese locale keeps a period as the separator whatever the
		// device locale is.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
		df.applyPattern("#####.00");
		final String amountText = df.format(amount/100f);
		List<String> list = new ArrayList<String>();
		// Each entry is a key and value joined by a quote-colon-quote fragment, the same shape
		// onLoginSucc passes to BeldelinUtil.listToJson. For example, amount 650 yields
		// amount":"6.50.
		list.add("amount\":\"" + amountText);
		list.add("notifyUrl\":\"" + Beldelin.getPayInterfaceUrl("aligames/payinterface.php"));
		list.add("accountId\":\"" + accountId);
		list.add("game_id\":\"" + beldelinProxy.getMetaData().getInt("Beldelin.uc.gameId"));
		Beldelin.setPayOrderExt(list);
		// The order response data must hold order_id and sign. If either is missing, JSONException
		// reports -1 to the caller.
		Beldelin.getOrder("aligames", new GetOrderListener() {

			@Override
			public void onComplete(int responseCode, String message, BeldelinDataEntity beldelinDataEntity) {
				// Hidden first so the progress dialog closes on every branch below.
				BeldelinToastUtil.hideProgressDialog();
				if(responseCode == 0) {
					String data = beldelinDataEntity.getData();
					try {
						final JSONObject json = BeldelinUtil.parseJson(data);
						final String orderId = json.getString("order_id");
						sign = json.getString("sign");
						// The SDK pay call is made on the UI thread, after the order exists.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The listener is stored only now, so the receiver and onResume
								// answer the purchase whose pay call follows.
								BeldelinProxyStubImpl4aligames.this.purchaseDialogListener = purchaseDialogListener;
								Map<String, String> info = new HashMap<String, String>();
								// The server order id serves as both callbackInfo and cpOrderId,
								// and it is also kept in payCallbackInfo.
								info.put("callbackInfo", orderId);
								info.put("notifyUrl", Beldelin.getPayInterfaceUrl("aligames/payinterface.php"));
								info.put("amount", amountText);
								info.put("cpOrderId", orderId);
								info.put("accountId", accountId);
								info.put("signType", "MD5");
								
								// 创建SDK所需参数对象
								SDKParams params = new SDKParams();
								params.putAll(info);
								params.put("sign", sign);
								BeldelinUtil.logd("KunlunProxyStubImpl4aligames", params.toString());
								try{
									// 开始支付
									payInProgress = true;
									payCallbackInfo = orderId;
									UCGameSdk.defaultSdk().pay(mActivity, params);
								}catch(Exception e){
									BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "uc_pay_error:"+e.getMessage());
									// Any exception thrown by the pay call is reported as -1.
									purchaseDialogListener.onComplete(-1, "uc onPaymentError");					
								}
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					// A non-zero order response code and its message are shown and passed to the
					// caller unchanged.
					purchaseDialogListener.onComplete(responseCode, message);
				}
			}
		});
	}

	@Override
	public void exit(final Activity activity, ExitCallback mCallback) {
		// Kept for the receiver's exit event. If the player cancels, the cancel event does nothing
		// and this callback is not called.
		this.exitCallback = mCallback;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().exit(activity, null);
				} catch (Exception e) {
					// Exceptions from the SDK exit call are only logged.
					BeldelinUtil.logd("KunlunProxyStubImpl4aligames", e.getMessage());
				}
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
				"onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
	}

	@Override
	public void onCreate(Application application) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onCreate");
	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onDestroy");
		// Removes the receiver registered in init, so SDK events after this reach none of the
		// handlers below.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onResume");
		// A pending payment is closed out when the activity resumes. The proxy's purchase listener
		// gets the order id, and the caller gets 0 with "uc onPaymentClose"; no pay result is
		// checked.
		if(payInProgress && purchaseDialogListener != null) {
			payInProgress = false; // 从支付面板返回时按支付面板关闭处理
			if(beldelinProxy.purchaseListener != null)
				beldelinProxy.purchaseListener.onComplete(0, payCallbackInfo);
			purchaseDialogListener.onComplete(0, "uc onPaymentClose");
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "uc pay_dialog close");		
		}
		
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onStop");
	}

	/**
	 * The zone id always comes from Beldelin.getServerId(). zoneName defaults to "s" plus that id,
	 * e.g. server 12 gives "s12". Role fields are sent only when present, and roleLevel must parse
	 * as a Long, or a NumberFormatException escapes these catches.
	 */
	public void submitRoleInfo(Activity activity, Bundle data) {
		try {
			SDKParams params = new SDKParams();
			// 服务器id
			params.put("zoneId", Beldelin.getServerId());
			// 服务器名称
			params.put("zoneName", data.containsKey("zoneName")?String.valueOf(data.get("zoneName")):"s"+Beldelin.getServerId());
			if(data.containsKey("roleId")) {
				roleId = String.valueOf(data.get("roleId"));
				params.put("roleId", roleId); // 角色id
			}
			if(data.containsKey("roleName")) {
				roleName = String.valueOf(data.get("roleName"));
				params.put("roleName", roleName); // 角色名称
			}
			if(data.containsKey("roleLevel")) {
				roleLevel = String.valueOf(data.get("roleLevel"));
				params.put("roleLevel", Long.valueOf(roleLevel)); // 角色等级
			}
			
			if(data.containsKey("roleCTime")) {
				params.put("roleCTime", data.getLong("roleCTime")); // 角色创建时间
			} else {
				// -1 is sent when the bundle has no creation time.
				params.put("roleCTime", -1); // 未提供角色创建时间
			}
			
			UCGameSdk.defaultSdk().submitRoleData(activity, params);
		} catch (AliNotInitException e) {
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames", e.getMessage());
		} catch (AliLackActivityException e) {
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames", e.getMessage());
		}
	}
	/**
	 * Each handler is chosen by the event number in its Subscribe annotation and forwards the
	 * result to a listener stored earlier.
	 */
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		// 注册初始化回调
		@Subscribe(event = 1)
		private void onInitSucc() {
			// The init result is posted to the UI thread before mCallback is called.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onComplete(0, "init success.");
				}
			});
		}

		@Subscribe(event = 2)
		private void onInitFailed(String message) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onComplete(-1, "init fail.");
				}
			});
		}

		// 注册登陆成功事件回调
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			// The SDK session id and the game id are sent to the platform's third-party login.
			// accountId is then taken from "sid" in the returned third-party data. loginListener
			// gets the platform's code either way; if parsing fails, accountId keeps its old
			// value.
			List<String> list = new ArrayList<String>();
			list.add("appid\":\"" + beldelinProxy.getMetaData().getInt("Beldelin.uc.gameId"));
			list.add("token\":\"" + sid);
			String dataFinal = BeldelinUtil.listToJson(list);
			BeldelinToastUtil.showProgressDialog(mActivity, "", "加载中……");
			Beldelin.thirdPartyLogin(mActivity, dataFinal, "aligames", Beldelin.isDebug(), new RegistListener() {
				@Override
				public void onComplete(int responseCode, String message, BeldelinEntity beldelinEntity) {
					BeldelinToastUtil.hideProgressDialog();
					try {
						final JSONObject json = BeldelinUtil.parseJson(beldelinEntity == null ? null : beldelinEntity.getThirdPartyData());
						accountId = json.optString("sid", "");
						loginListener.onComplete(responseCode, message, beldelinEntity);
						BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "accound_id:"+accountId);
					} catch (JSONException e) {
						BeldelinUtil.logd("KunlunProxyStubImpl4aligames", e.getMessage());
						loginListener.onComplete(responseCode, message, beldelinEntity);
					}
				}
			});
		}

		// 注册登录失败事件回调
		@Subscribe(event = 5)
		private void onLoginFailed(String message) {
			// The SDK's message is dropped, and the caller always gets -104.
			loginListener.onComplete(-104, "登录失败", null);
		}

		// 注册账户注销成功事件回调
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			if (beldelinProxy.logoutListener != null)
				beldelinProxy.logoutListener.onLogout("success");
			// After the logout listener is told, login starts again with the listener stored by
			// reLogin or doLogin.
			doLogin(mActivity, loginListener);
		}

		// 注册账户注销失败事件回调
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			if (beldelinProxy.logoutListener != null)
				beldelinProxy.logoutListener.onLogout("fail");
		}

		// 监听订单创建成功事件
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "uc on create order success");
		}

		// 监听支付用户退出支付事件
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			// Non-null order info is treated as the panel closing and is reported as 0 with the
			// stored order id. Null is reported as error -1.
			if(orderInfo != null) {
				payInProgress = false;					
				if(beldelinProxy.purchaseListener != null) {
					beldelinProxy.purchaseListener.onComplete(0, payCallbackInfo);
				}
				purchaseDialogListener.onComplete(0, "uc onPaymentClose");
				BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "uc pay_dialog close");				
			} else {
				BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "uc pay error");
				purchaseDialogListener.onComplete(-1, "uc onPaymentError");
			}
		}

		// 注册退出游戏事件回调
		@Subscribe(event = 15)
		private void onExit(String message) {
			// The exit callback runs on the UI thread, and only if exit stored one.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (exitCallback != null) {
						exitCallback.exit();
					}
				}
			});
		}

		// 注册用户取消退出事件回调
		@Subscribe(event = 16)
		private void onExitCanceled(String message) {

		}
	};
	
	/**
	 * Opens the wireless settings screen with request code 0. onActivityResult only logs the
	 * result, so init is not retried from here.
	 */
	private class OpenNetworkSettings implements DialogInterface.OnClickListener {

		private Activity mActivity;

		public OpenNetworkSettings(Activity activity) {
			mActivity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			mActivity.startActivityForResult(i, 0);
		}
	}
	
	private class ExitWithoutNetwork implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Init failure is reported as -1 after the dialog closes; the activity is not finished
			// here.
			mCallback.onComplete(-1, "init fail.");
		}
	}
}

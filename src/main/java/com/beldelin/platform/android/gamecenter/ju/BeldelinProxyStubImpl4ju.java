/*
 * Connects the Beldelin platform's stub interface to the Jugame SDK. init reads the cp id, game id
 * and orientation flag from the proxy metadata and starts the SDK. doLogin logs into the SDK and
 * exchanges its sid through Beldelin.thirdPartyLogin, and purchase fetches a server order id
 * before paying through the SDK. init has to run first, since it sets beldelinProxy and gameId,
 * which the later calls and callbacks read. reLogin logs out and re-runs init, and init's success
 * callback then calls doLogin while reLoginPending is set.
 */
package com.beldelin.platform.android.gamecenter.ju;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.jugame.sdk.ISDKCallbackListener;
import cn.jugame.sdk.JugameSDK;
import cn.jugame.sdk.SDKOrientation;
import cn.jugame.sdk.entity.GameParams;
import cn.jugame.sdk.entity.PayParams;
import cn.jugame.sdk.entity.vo.OrderInfo;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BeldelinProxyStubImpl4ju implements BeldelinProxyStub {

	private Activity mActivity;
	/**
	 * Kept from init so that reLogin can run init again with the same callback.
	 */
	private Beldelin.initCallback mCallback;

	/**
	 * Read from metadata in init and sent in the login parameters, so it stays 0 if doLogin runs
	 * before init.
	 */
	private int gameId;
	private int cpId;
	/**
	 * Set by submitRoleInfo and passed to PayParams; it is null until a role has been submitted.
	 */
	String roleId;
	/**
	 * Set by reLogin and cleared only after a successful logout in onDestroy; while it is true,
	 * every successful init goes on to call doLogin.
	 */
	boolean reLoginPending = false;

	@Override
	public void doLogin(Activity activity, final Beldelin.LoginListener loginListener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "login");
		this.mActivity = activity;
		mLoginListener = loginListener;
		BeldelinToastUtil.showProgressDialog(this.mActivity, "", "加载中……");
		JugameSDK.getInstance().login(mActivity, new ISDKCallbackListener<String>() {

			@Override
			public void callback(int status, String msg) {
				switch (status) {
				case 0:
					// Each entry joins its key and value with a quote-colon-quote separator, so a
					// gameId of 123 becomes gameId":"123 before listToJson assembles them;
					// channelId and serverId are fixed at 0.
					List<String> sdk_params = new ArrayList<String>();
					String sid = JugameSDK.getInstance().getSid();
					sdk_params.add("channelId\":\"" + 0);
					sdk_params.add("serverId\":\"" + 0);
					sdk_params.add("gameId\":\"" + gameId);
					sdk_params.add("sid\":\"" + sid);
					String sdk_params_str = BeldelinUtil.listToJson(sdk_params);
					// Exchanges the SDK sid with the Beldelin server under channel code "8868" and
					// passes its result to the caller's listener unchanged.
					Beldelin.thirdPartyLogin(mActivity, sdk_params_str, "8868", Beldelin.isDebug(), new Beldelin.LoginListener() {

						@Override
						public void onComplete(int errorCode, String msg, BeldelinEntity entity) {
							loginListener.onComplete(errorCode, msg, entity);
						}
					});
					break;
				// Java matches case 7 even though it is written after default; every other
				// non-zero status is reported as -2.
				default:
					BeldelinToastUtil.hideProgressDialog();
					loginListener.onComplete(-2, "登陆失败", null);
					break;
				case 7:
					BeldelinToastUtil.hideProgressDialog();
					loginListener.onComplete(-1, "取消登录", null);
					break;
				}
			}

		});
	}

	@Override
	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		if (callback != null) {
			BeldelinUtil.logd("KunlunProxyStubImpl4ju", "exit");
			// No SDK exit dialog is shown; onNodialog is reported instead, and nothing happens
			// when callback is null.
			callback.onNodialog();
		}
	}

	BeldelinProxy beldelinProxy;

	@Override
	public void init(Activity activity, final Beldelin.initCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "init");

		beldelinProxy = BeldelinProxy.getInstance();

		this.mCallback = callback;
		// Orientation is portrait unless this flag is true; the cp and game ids go into GameParams
		// for initSDK.
		boolean isLandScape = beldelinProxy.getMetaData().getBoolean("Beldelin.ju.isLandScape");
		cpId = beldelinProxy.getMetaData().getInt("Beldelin.ju.cpid"); // cp编号
		gameId = beldelinProxy.getMetaData().getInt("Beldelin.ju.gameid"); // 游戏编号

		SDKOrientation orientation = SDKOrientation.PORTRAIT;
		if (isLandScape) {
			orientation = SDKOrientation.LANDSCAPE;
		}

		GameParams gameParams = new GameParams();
		gameParams.setCpId(cpId);
		gameParams.setGameId(gameId);

		try {
			// 初始化SDK
			JugameSDK.getInstance().initSDK(activity, false, orientation, gameParams, new ISDKCallbackListener<String>() {
				@Override
				public void callback(int event, String msg) {
					// Event 0 means success; after a reLogin, success leads into doLogin with the
					// stored mLoginListener.
					if (event == 0) {
						callback.onComplete(0, "success");
						BeldelinUtil.logd("KunlunProxyStubImpl4ju", "success");

						if (reLoginPending)
							doLogin(activity, mLoginListener);
					} else {
						callback.onComplete(-1, "error:" + msg);
						BeldelinUtil.logd("KunlunProxyStubImpl4ju", "error:" + msg);

					}

				}
			});

		} catch (Exception e) {
			// Exceptions thrown while initSDK is being called are reported as -1, the same code as
			// an error event.
			callback.onComplete(-1, "error");
			BeldelinUtil.logd("KunlunProxyStubImpl4ju", "error:" + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		BeldelinUtil.logd("KunlunProxyStubImpl4ju",
				"onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
	}

	@Override
	public void onCreate(Application application) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "onCreate");

	}

	@Override
	public void onDestroy(final Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "onDestroy");
		// Status 3 (not initialized) and status 4 (not logged in) only show a message; any other
		// status counts as a completed logout.
		JugameSDK.getInstance().logout(activity, new ISDKCallbackListener<String>() {
			@Override
			public void callback(int status, String msg) {
				if (status == 3) {
					BeldelinToastUtil.showMessage(activity, "SDK未初始化，无法进行登出操作");
				} else if (status == 4) {
					BeldelinToastUtil.showMessage(activity, "用户未登录，无法进行登出操作");
				} else {
					BeldelinToastUtil.showMessage(activity, "注销成功");
					reLoginPending = false;
					if (beldelinProxy.logoutListener != null)
						beldelinProxy.logoutListener.onLogout("success");
				}
			}
		});
	}

	@Override
	public void onPause(Activity activity) {
		// Pause and resume are forwarded to the SDK so it can follow the activity lifecycle.
		JugameSDK.getInstance().onPause();
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "onRestart");

	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "onResume");
		JugameSDK.getInstance().onResume();
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "onStop");

	}

	@Override
	public void purchase(final Activity activity, final String itemName, final int price, final int appRate,
			String extraInfo, final Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "purchase:" + itemName + "," + price + "," + appRate + "," + extraInfo);
		// Called before the order request so Beldelin has the purchase context and listener for
		// this channel.
		Beldelin.prepareSingleChannelPurchase(activity, extraInfo, listener);

		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		// Requests an order from the Beldelin server for the "jugame" channel; the progress dialog
		// is hidden whatever the result.
		Beldelin.getOrder("jugame", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int errorCode, String msg, BeldelinDataEntity entity) {

				BeldelinToastUtil.hideProgressDialog();
				if (errorCode == 0) {

					// the order id is generated by the server
					String data = entity.getData();
					try {
						// The order id comes from the order_id field of the returned JSON data; a
						// missing field ends in the JSONException branch.
						final String order_id = BeldelinUtil.parseJson(data).getString("order_id");

						// ========================订单发起支付===========================//

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DecimalFormat df = new DecimalFormat("######0.00");
								PayParams params = new PayParams();
								// The price is in cents, so 1999 becomes 19.99, formatted as
								// "19.99" and parsed back to 19.99.
								params.setAmount(Double.parseDouble(df.format(price / 100.0))); // 支付金额
								params.setPayInfo(itemName); // 支付说明
								params.setRoleId(roleId); // 玩家游戏内角色编号
								params.setServerId(Integer.parseInt(Beldelin.getServerId()));// 区服编号
								// The server order id rides in ext, which links the SDK payment to
								// the server order; purchaseListener receives the same id on
								// success.
								params.setExt(order_id); // 附加参数，CP的订单号
								try {
									// 支付
									JugameSDK.getInstance().pay(activity, params, new ISDKCallbackListener<OrderInfo>() {
										private String tips = "";

										@Override
										public void callback(int status, final OrderInfo order) {
											// Only status 0 gives code 0; statuses 3, 4, 5 and any
											// others all give code 1, each with its own tip.
											if (status == 0) {
												tips = "购买成功";
												listener.onComplete(0, tips);
												BeldelinToastUtil.showMessage(activity, "充值完成");

												if (beldelinProxy.purchaseListener != null)
													beldelinProxy.purchaseListener.onComplete(0, order_id);
											} else if (status == 5) {
												BeldelinToastUtil.showMessage(activity, "充值失败");
												tips = "购买失败";

												listener.onComplete(1, tips);
											} else if (status == 3) {
												BeldelinToastUtil.showMessage(activity, "充值失败");
												tips = "SDK未初始化，无法进行支付操作";

												listener.onComplete(1, tips);
											} else if (status == 4) {
												BeldelinToastUtil.showMessage(activity, "充值失败");
												tips = "无登陆";

												listener.onComplete(1, tips);
											} else {
												BeldelinToastUtil.showMessage(activity, "充值失败");
												tips = "支付出现异常，状态码为:" + status;
												listener.onComplete(1, tips);
											}
										}
									});
								} catch (Exception e) {
									BeldelinUtil.logd("KunlunProxyStubImpl4ju", "支付异常:" + e.getMessage());
									// Exceptions thrown while pay is being called are reported as
									// -1.
									listener.onComplete(-1, "异常");
								}
							}
						});
					} catch (JSONException e) {
						// Reached when the order data cannot be parsed or has no order_id.
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						listener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {
					// A server error is shown and forwarded with the server's own code and
					// message.
					BeldelinToastUtil.showMessage(activity, msg);
					listener.onComplete(errorCode, msg);
				}
			}

		});
	}

	/**
	 * Stored by doLogin and reLogin; it is the listener used when init triggers a pending
	 * re-login.
	 */
	Beldelin.LoginListener mLoginListener;

	@Override
	public void reLogin(final Activity activity, final Beldelin.LoginListener loginListener) {
		// Sets the flag and the listener before logging out, so the init re-run on a successful
		// logout ends in doLogin with this listener.
		reLoginPending = true;
		mLoginListener = loginListener;
		BeldelinUtil.logd("KunlunProxyStubImpl4ju", "relogin");
		JugameSDK.getInstance().logout(activity, new ISDKCallbackListener<String>() {
			@Override
			public void callback(int status, String msg) {
				if (status == 3) {
					BeldelinToastUtil.showMessage(activity, "SDK未初始化，无法进行登出操作");
				} else if (status == 4) {
					BeldelinToastUtil.showMessage(activity, "用户未登录，无法进行登出操作");
				} else {
					BeldelinToastUtil.showMessage(activity, "注销成功");
					if (beldelinProxy.logoutListener != null) {
						beldelinProxy.logoutListener.onLogout("success");
					}

					// init runs again with the callback kept from the first init; after status 3
					// or 4 it is skipped, and reLoginPending stays true for a later successful
					// init.
					init(activity, mCallback);
				}
			}
		});
	}

	public void submitRoleInfo(Activity activity, Bundle roleInfo) {

		// Each call overwrites the role id that the next purchase will send.
		roleId = roleInfo.getString("roleId");
	}
}

/*
 * Holds the platform client's shared state and its calls to the platform server. Requests run on a
 * cached thread pool, and their answers are posted back to the main thread through runOnMain.
 * serverCall adds the product id, posts to the configured server URL, and turns the JSON reply or
 * any exception into a retcode. Login, registration and third-party login go through userCall,
 * which stores the returned user that later order and request calls read. A purchase needs
 * prepareSingleChannelPurchase first, because getOrder sends the kept order id and ext list and
 * purchaseClose answers the kept listener.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.android.billing.PlayBilling;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The platform's calls to its server. Every listener is answered on the main thread.
 */
public class Beldelin {

	/**
	 * BeldelinProxy.init answers -1 with a message string when the plug-in cannot be loaded; every
	 * other answer comes from the plug-in.
	 */
	public interface initCallback {
		void onComplete(int retCode, Object obj);
	}

	/**
	 * When answered through userCall, entity is the newly stored user on retcode 0 and null on any
	 * other retcode.
	 */
	public interface LoginListener {
		void onComplete(int retCode, String retMsg, BeldelinEntity entity);
	}

	/**
	 * Adds nothing of its own, so a RegistListener can be passed wherever a LoginListener is
	 * expected, as regist does with userCall.
	 */
	public interface RegistListener extends LoginListener {
	}

	public interface LogoutListener {
		void onLogout(Object obj);
	}

	public interface ExitCallback {
		void exit();

		void onNodialog();
	}

	public interface PurchaseDialogListener {
		void onComplete(int retCode, String retMsg);
	}

	public interface PurchaseListener {
		void onComplete(int retCode, String retMsg);
	}

	public interface GetOrderListener {
		void onComplete(int retCode, String retMsg, BeldelinDataEntity data);
	}

	public interface RequestListener {
		void onComplete(int retCode, String retMsg);
	}

	/**
	 * On stat 100, errorMsg carries the saved APK's path instead of an error message.
	 */
	public interface DownloadListener {
		void onChangeStat(int stat, String errorMsg);
	}

	/**
	 * Internal answer of serverCall. reply is null only when the request or the JSON parsing
	 * failed. If the JSON parsed but had no retcode, reply is non-null while retCode is -1.
	 */
	interface Reply {
		void onReply(int retCode, String retMsg, JSONObject reply);
	}

	/**
	 * A cached pool creates threads on demand, so several requests and a download can run at the
	 * same time.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Replaced only by a userCall that got retcode 0, so a failed login keeps the previous user.
	 * While it is null, getOrder sends an empty uid and klsso, and asyncRequest sends no cookie.
	 */
	private static BeldelinEntity user;
	/**
	 * Sent as server_id with every order; stays "0" until setServerId is called.
	 */
	private static String serverId = "0";
	private static String partnersOrderId = "";
	/**
	 * prepareSingleChannelPurchase replaces this with an empty list, so setPayOrderExt must come
	 * after it to reach getOrder.
	 */
	private static List<String> payOrderExt = new ArrayList<String>();
	private static PurchaseDialogListener purchaseDialogListener;

	/**
	 * Runs the task inline when the caller is already on the main looper, so a main-thread caller
	 * sees the callback before this method returns. From any other thread the task is posted and
	 * runs later.
	 */
	static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Posts params (with the product id) to the platform server; the reply is
	 * {"retcode":..,"retmsg":..,"data":{..}}, and -1 stands for a failed request.
	 */
	static void serverCall(final String path, final Bundle params, final Reply reply) {
		// Writes pid into the caller's own Bundle, so that Bundle still holds it after the call.
		params.putString("pid", String.valueOf(BeldelinProxy.getInstance().getMetaData().get("Beldelin.productId")));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int retCode;
				String retMsg;
				JSONObject json = null;
				try {
					// openUrl throws on a non-200 status, parseJson throws on a missing or invalid
					// body, and getInt throws when retcode is absent; each of these ends in the
					// catch below.
					json = BeldelinUtil.parseJson(BeldelinUtil.openUrl(getPayInterfaceUrl(path), "POST", params, ""));
					retCode = json.getInt("retcode");
					retMsg = json.optString("retmsg");
				} catch (Exception e) {
					BeldelinUtil.logd("Beldelin", path + " failed: " + e);
					// -1 marks a transport or parsing failure, as opposed to a retcode the server
					// sent.
					retCode = -1;
					retMsg = "request failed: " + e.getMessage();
				}
				final int code = retCode;
				final String msg = retMsg;
				final JSONObject answer = json;
				runOnMain(new Runnable() {
					@Override
					public void run() {
						reply.onReply(code, msg, answer);
					}
				});
			}
		});
	}

	private static void userCall(String path, Bundle params, final LoginListener listener) {
		serverCall(path, params, new Reply() {
			@Override
			public void onReply(int retCode, String retMsg, JSONObject reply) {
				BeldelinEntity entity = null;
				if (retCode == 0) {
					JSONObject data = reply.optJSONObject("data");
					// A reply without a data object still yields an entity, built from an empty
					// object, so every field is an empty string or false.
					entity = new BeldelinEntity(data == null ? new JSONObject() : data);
					user = entity;
				}
				listener.onComplete(retCode, retMsg, entity);
			}
		});
	}

	public static void login(Context context, String userName, String password, LoginListener listener) {
		Bundle params = new Bundle();
		params.putString("username", userName);
		params.putString("password", password);
		userCall("user/login.php", params, listener);
	}

	/**
	 * Reads the password from the userpass key and forwards it as password.
	 */
	public static void loginRequst(Context context, Bundle params, LoginListener listener) {
		login(context, params.getString("username"), params.getString("userpass"), listener);
	}

	public static void regist(Context context, String userName, String password, RegistListener listener) {
		Bundle params = new Bundle();
		params.putString("username", userName);
		params.putString("password", password);
		userCall("user/regist.php", params, listener);
	}

	public static void thirdPartyLogin(Context context, String data, String channel, boolean debug,
			LoginListener listener) {
		Bundle params = new Bundle();
		params.putString("channel", channel);
		params.putString("data", data);
		// Sent as the text true or false.
		params.putString("debug", String.valueOf(debug));
		userCall("user/thirdparty_login.php", params, listener);
	}

	/**
	 * Keeps the game's order id and the listener that purchaseClose answers.
	 */
	public static void prepareSingleChannelPurchase(Activity activity, String orderId, PurchaseDialogListener listener) {
		partnersOrderId = orderId;
		purchaseDialogListener = listener;
		payOrderExt = new ArrayList<String>();
	}

	public static String getPartenersOrderId() {
		return partnersOrderId;
	}

	public static void setPayOrderExt(List<String> ext) {
		payOrderExt = ext;
	}

	/**
	 * Creates the order on the pay server; the listener gets the reply's data.
	 */
	public static void getOrder(String channel, final GetOrderListener listener) {
		Bundle params = new Bundle();
		params.putString("channel", channel);
		params.putString("server_id", serverId);
		// With no signed-in user, uid and klsso go out as empty strings.
		params.putString("uid", user == null ? "" : user.getUserId());
		params.putString("klsso", user == null ? "" : user.getKLSSO());
		params.putString("game_order_id", partnersOrderId);
		// Each ext entry is a piece such as a":"1, so the list ["a\":\"1"] is sent as {"a":"1"}.
		params.putString("ext", BeldelinUtil.listToJson(payOrderExt));
		serverCall("pay/order.php", params, new Reply() {
			@Override
			public void onReply(int retCode, String retMsg, JSONObject reply) {
				// Any reply that parsed gives an entity, even when retcode is not 0. The entity is
				// null only when no JSON was parsed.
				listener.onComplete(retCode, retMsg,
						reply == null ? null : new BeldelinDataEntity(String.valueOf(reply.opt("data"))));
			}
		});
	}

	static void getOrderInfo(String orderId, final PurchaseListener listener) {
		Bundle params = new Bundle();
		params.putString("order_id", orderId);
		serverCall("pay/order_info.php", params, new Reply() {
			@Override
			public void onReply(int retCode, String retMsg, JSONObject reply) {
				BeldelinUtil.logd("Beldelin", "order_info:" + retCode + ":" + retMsg);
				// On success of the request the listener receives the whole reply JSON as text; it
				// receives the error message only when nothing parsed. retCode is passed on
				// unchanged in both cases.
				listener.onComplete(retCode, reply == null ? retMsg : reply.toString());
			}
		});
	}

	/**
	 * The purchase is over: the listener kept by prepareSingleChannelPurchase is answered once.
	 */
	public static void purchaseClose(int retCode, String retMsg) {
		// The field is cleared before the listener runs. A second purchaseClose then does nothing,
		// and a listener that starts a new purchase keeps its new listener.
		PurchaseDialogListener listener = purchaseDialogListener;
		purchaseDialogListener = null;
		if (listener != null) {
			listener.onComplete(retCode, retMsg);
		}
	}

	public static void purchaseClose(String retMsg) {
		// Closes the purchase with code 0.
		purchaseClose(0, retMsg);
	}

	public static String getPayInterfaceUrl(String path) {
		// BeldelinConf.load must have run first, because getConf returns null until then. The path
		// is appended to the server URL as it is.
		return BeldelinConf.getConf().getServerUrl() + path;
	}

	static void setServerId(String id) {
		serverId = id;
	}

	public static String getServerId() {
		return serverId;
	}

	public static boolean isDebug() {
		// Bundle.getBoolean gives false when the key is absent.
		return BeldelinProxy.getInstance().getMetaData().getBoolean("Beldelin.debugMode");
	}

	public static void asyncRequest(final String url, final Bundle params, final String method,
			final RequestListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Here 0 only means the server returned status 200; the body is handed on raw, not
				// parsed for a retcode.
				int code = 0;
				String answer;
				try {
					// The stored user's session token goes out as a KLSSO cookie. openUrl sends no
					// Cookie header for the empty string.
					answer = BeldelinUtil.openUrl(url, method, params, user == null ? "" : "KLSSO=" + user.getKLSSO());
				} catch (Exception e) {
					code = -1;
					answer = String.valueOf(e.getMessage());
				}
				final int retCode = code;
				final String retMsg = answer;
				runOnMain(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(retCode, retMsg);
					}
				});
			}
		});
	}

	/**
	 * Reports the activation with the app id and the install referrer that BeldelinReceiver kept.
	 */
	public static void initAd(Activity activity, String appId) {
		Bundle params = new Bundle();
		params.putString("appid", appId);
		params.putString("referrer", activity.getSharedPreferences(BeldelinReceiver.PREFS, 0)
				.getString(BeldelinReceiver.REFERRER, ""));
		serverCall("ad/activate.php", params, new Reply() {
			@Override
			public void onReply(int retCode, String retMsg, JSONObject reply) {
				BeldelinUtil.logd("Beldelin", "initAd:" + retCode + ":" + retMsg);
			}
		});
	}

	/**
	 * A paid Google Play purchase is confirmed with the pay server, then the purchase is closed
	 * with the server's answer; an unpaid one is closed at once.
	 */
	public static void googlePlayPurchase(final Activity activity, String goodsId) {
		PlayBilling.purchase(activity, goodsId, new PlayBilling.PurchaseListener() {
			@Override
			public void onPurchaseFinished(boolean paid, String sku, String purchaseToken) {
				if (!paid) {
					// A purchase that Google Play reports as unpaid is closed with -1 and no
					// server call.
					purchaseClose(-1, "google play purchase cancelled");
					return;
				}
				Bundle bill = new Bundle();
				bill.putString("channel", "googleplay");
				// The game's order id from prepareSingleChannelPurchase travels with Google's
				// token, so the server can match the two.
				bill.putString("order_id", partnersOrderId);
				bill.putString("goods_id", sku);
				bill.putString("purchase_token", purchaseToken);
				BeldelinOrderListUtil.getInstance(activity).platFormPurchase(bill, new RequestListener() {
					@Override
					public void onComplete(int retCode, String retMsg) {
						purchaseClose(retCode, retMsg);
					}
				});
			}
		});
	}

	/**
	 * Downloads the APK, reporting progress (0 to 100), then opens the installer. -101 when
	 * nowhere can be written, -1 when the download fails.
	 */
	public static void downloadApk(final Activity activity, String version, final String url, boolean showProgress,
			final DownloadListener listener) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// Fails with -101 when external storage is unavailable (dir is null) or when the directory
		// can neither be found nor created.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			listener.onChangeStat(-101, "nowhere to save the download");
			return;
		}
		// For package com.x and version 1.2, the file is com.x_1.2.apk; a download with the same
		// version overwrites it.
		final File apk = new File(dir, activity.getPackageName() + "_" + version + ".apk");
		if (showProgress) {
			BeldelinToastUtil.showProgressDialog(activity, "", BeldelinLang.getInstance().loading());
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength returns -1 when the size is unknown, and then no progress
					// is reported.
					long length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long total = 0;
					int percent = -1;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						total += n;
						// Percent starts at -1, so the first chunk always reports, and later
						// chunks report only when the whole-number percent changes. For length
						// 20000 and 8192-byte reads, the reports are 40, 81 and 100.
						if (length > 0 && total * 100 / length != percent) {
							percent = (int) (total * 100 / length);
							report(listener, percent, "");
						}
					}
					out.close();
					in.close();
					// Runs after both streams are closed. It dismisses the dialog, starts the
					// installer from a non-activity task flag, and only then reports 100 with the
					// file path.
					runOnMain(new Runnable() {
						@Override
						public void run() {
							BeldelinToastUtil.hideProgressDialog();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							listener.onChangeStat(100, apk.getPath());
						}
					});
				} catch (Exception e) {
					// Any failure, including a non-200 status, hides the dialog and reports -1
					// with the exception's message. hideProgressDialog posts itself to the main
					// thread.
					BeldelinToastUtil.hideProgressDialog();
					report(listener, -1, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	/**
	 * Posts the listener call to the main thread so progress reports from the download thread
	 * reach the listener there.
	 */
	private static void report(final DownloadListener listener, final int stat, final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onChangeStat(stat, msg);
			}
		});
	}
}

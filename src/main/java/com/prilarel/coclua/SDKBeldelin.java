/*
 * Lets Lua drive the Beldelin SDK: Lua calls these static methods through CCLuaJavaBridge, each
 * SDK call is posted to the UI thread, and most results come back to Lua as a JSON string, sent
 * through the integer Lua function handle passed in as onComplete. All methods share two static
 * fields, the activity set by setActivity and the inited flag. init must finish before regist,
 * login, doLogin, initServer, purchase and purchaseNew will do anything, while the lifecycle
 * methods only forward to the BeldelinProxy singleton. Each Lua handle is released right after it
 * is called, so it is used at most once.
 */
package com.prilarel.coclua;

import android.content.Intent;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.cocos2dx.lib.CCLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Lua, called through CCLuaJavaBridge, and the Beldelin SDK. setActivity must
 * run before any other method here, because almost every method dereferences activity and would
 * throw a NullPointerException while it is still null.
 */
public class SDKBeldelin {
    /**
     * Host activity passed to every SDK call and used to pick threads through runOnUiThread and
     * runOnGLThread; it stays null until setActivity runs.
     */
    private static Coclua activity;
    /**
     * Gate for the account and payment calls; only the runnable posted by init sets it true, and
     * destroy and onDestroy set it false, so init can run again after either.
     */
    private static boolean inited = false;

    public static void setActivity(Coclua activity) {
        Log.d("SDKBeldelin", "setActivity");
        SDKBeldelin.activity = activity;
    }

    public static void destroy() {
        Log.d("SDKBeldelin", "destroy");
        // Only clears the flag; unlike onDestroy, it does not tell the SDK.
        inited = false;
    }

    /**
     * This and the lifecycle methods below pass the stored activity to the BeldelinProxy singleton
     * and do nothing more.
     */
    public static void onStart() {
        Log.d("SDKBeldelin", "onStart");
        BeldelinProxy.getInstance().onStart(activity);
    }

    public static void onStop() {
        Log.d("SDKBeldelin", "onStop");
        BeldelinProxy.getInstance().onStop(activity);
    }

    public static void onResume() {
        Log.d("SDKBeldelin", "onResume");
        BeldelinProxy.getInstance().onResume(activity);
    }

    public static void onPause() {
        Log.d("SDKBeldelin", "onPause");
        BeldelinProxy.getInstance().onPause(activity);
    }

    public static void onRestart() {
        Log.d("SDKBeldelin", "onRestart");
        BeldelinProxy.getInstance().onRestart(activity);
    }

    public static void onDestroy() {
        Log.d("SDKBeldelin", "onDestroy");
        // Cleared before the SDK is told, so Lua calls that arrive later are rejected until init
        // runs again.
        inited = false;
        BeldelinProxy.getInstance().onDestroy(activity);
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("onActivityResult", "onActivityResult");
        BeldelinProxy.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        Log.d("onNewIntent", "onNewIntent");
        BeldelinProxy.getInstance().onNewIntent(activity, intent);
    }

    public static void init(String game_id, String game_key, String options, String csProductId, String csAreaId,
                            float csAccountId) {
        // inited turns true only when the posted runnable runs, so a call such as login made
        // before then still returns early as not inited.
        if (inited) {
            Log.d("SDKBeldelin", "Already inited!");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The init completion code is ignored; inited is set right after init and the
                // logout listener are registered and does not wait for this callback.
                BeldelinProxy.getInstance().init(activity, new Beldelin.initCallback() {
                    public void onComplete(int code, Object obj) {
                    }
                });
                BeldelinProxy.getInstance().setLogoutListener(new Beldelin.LogoutListener() {
                    public void onLogout(Object obj) {
                        // On an SDK logout only a toast is shown; nothing is sent to Lua and
                        // inited stays true.
                        BeldelinToastUtil.showMessage(activity, "logout success");
                    }
                });
                inited = true;
            }
        });
    }

    /**
     * onComplete is a Lua function handle from CCLuaJavaBridge; it is called once with a JSON
     * string and then released, and when not inited it is neither called nor released.
     */
    public static void regist(final String userName, final String password, final int onComplete) {
        if (!inited) {
            Log.d("SDKBeldelin", "not inited");
            return;
        }

        Log.d("SDKBeldelin", "regist, userName=" + userName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Beldelin.regist(activity, userName, password, new Beldelin.RegistListener() {
                    @Override
                    public void onComplete(final int retCode, final String retMsg, final BeldelinEntity entity) {
                        // A successful registration is also reported to the advertiser handler as
                        // a register event with an empty JSON object, posted to the UI thread.
                        if (retCode == 0) {
                            // 注册成功
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Coclua.getAdvertiserHandler().advertiserTrackEvent("register", "{}");
                                }
                            });
                        }

                        // The Lua state is driven on the GL thread, so the reply is posted there
                        // rather than sent from the SDK callback.
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("SDKBeldelin", "regist retCode:" + retCode + " retMsg:" + retMsg);
                                String resultJsonInfo = "";
                                // JSONObject.quote wraps each string in double quotes and escapes
                                // it, so a message holding quote marks stays valid JSON; on
                                // success the reply has retCode 0, message, userId, loginName and
                                // sessionId, the last taken from getKLSSO.
                                if (retCode == 0) {
                                    // 注册成功
                                    resultJsonInfo = "{\"retCode\":" + retCode + ",\"message\":" + JSONObject.quote(retMsg) +
                                            ",\"userId\":" + JSONObject.quote(entity.getUserId()) +
                                            ",\"loginName\":" + JSONObject.quote(entity.getUname()) +
                                            ",\"sessionId\":" + JSONObject.quote(entity.getKLSSO()) +
                                            "}";
                                } else {
                                    // Failure example: retCode 2 with retMsg bad gives
                                    // {"retCode":2,"message":"bad"}; entity is not read on this
                                    // path.
                                    resultJsonInfo = "{\"retCode\":" + retCode + ",\"message\":" + JSONObject.quote(retMsg) + "}";
                                }
                                CCLuaJavaBridge.callLuaFunctionWithString(onComplete, resultJsonInfo);
                                // Released right after the call, so onComplete must not be used
                                // again after this.
                                CCLuaJavaBridge.releaseLuaFunction(onComplete);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same flow and JSON as regist, without the advertiser event.
     */
    public static void login(final String userName, final String password, final int onComplete) {
        if (!inited) {
            Log.d("SDKBeldelin", "not inited");
            return;
        }
        Log.d("SDKBeldelin", "login, userName=" + userName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Beldelin.login(activity, userName, password, new Beldelin.LoginListener() {
                    @Override
                    public void onComplete(final int retCode, final String retMsg, final BeldelinEntity entity) {
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("SDKBeldelin", "login retCode:" + retCode + " retMsg:" + retMsg);
                                String resultJsonInfo = "";
                                if (retCode == 0) {
                                    // 登录成功
                                    resultJsonInfo = "{\"retCode\":" + retCode + ",\"message\":" + JSONObject.quote(retMsg) +
                                            ",\"userId\":" + JSONObject.quote(entity.getUserId()) +
                                            ",\"loginName\":" + JSONObject.quote(entity.getUname()) +
                                            ",\"sessionId\":" + JSONObject.quote(entity.getKLSSO()) +
                                            "}";
                                } else {
                                    resultJsonInfo = "{\"retCode\":" + retCode + ",\"message\":" + JSONObject.quote(retMsg) + "}";
                                }
                                CCLuaJavaBridge.callLuaFunctionWithString(onComplete, resultJsonInfo);
                                CCLuaJavaBridge.releaseLuaFunction(onComplete);
                            }
                        });
                    }

                });
            }
        });

    }

    /**
     * Starts the SDK's own login UI instead of taking a user name and password; on success it
     * shows a welcome toast and replies with an extra isNewUser field, while on any other code it
     * shows retmsg as a toast and Lua gets no reply, with the handle left unreleased.
     */
    public static void doLogin(final int onComplete) {
        if (!inited) {
            Log.d("SDKBeldelin", "not inited");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BeldelinProxy.getInstance().doLogin(activity, new Beldelin.LoginListener() {

                    @Override
                    public void onComplete(int retcode, String retmsg, BeldelinEntity entity) {
                        if (retcode == 0) {
                            BeldelinToastUtil.showMessage(activity, "welcome");
                            Log.d("SDKBeldelin", "login retCode:" + retcode + " retMsg:" + retmsg);
                            String resultJsonInfo = "";
                            if (retcode == 0) {
                                // 登录成功
                                resultJsonInfo = "{\"retCode\":" + retcode + ",\"message\":" + JSONObject.quote(retmsg) +
                                        ",\"isNewUser\":" + entity.getIsNewUser() +
                                        ",\"userId\":" + JSONObject.quote(entity.getUserId()) +
                                        ",\"loginName\":" + JSONObject.quote(entity.getUname()) +
                                        ",\"sessionId\":" + JSONObject.quote(entity.getKLSSO()) +
                                        "}";
                            } else {
                                resultJsonInfo = "{\"retCode\":" + retcode + ",\"message\":" + JSONObject.quote(retmsg) + "}";
                            }
                            // Unlike regist and login, this call is made directly from the SDK
                            // listener and is not posted to the GL thread.
                            CCLuaJavaBridge.callLuaFunctionWithString(onComplete, resultJsonInfo);
                            CCLuaJavaBridge.releaseLuaFunction(onComplete);
                        } else {
                            BeldelinToastUtil.showMessage(activity, retmsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands serverId to the SDK on the UI thread; no result goes back to Lua.
     */
    public static void initServer(final String serverId) {
        if (!inited) {
            Log.d("SDKBeldelin", "not inited");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BeldelinProxy.getInstance().setBeldelinServerId(serverId);
            }
        });
    }

    /**
     * Needs only setActivity, not init; itemPrice widens from float to the double the handler
     * takes, and any exception from the handler is logged and swallowed.
     */
    public static void trackPayment(final String itemName, final float itemPrice, final String orderId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Coclua.getAdvertiserHandler().advertiserTrackPayment(itemName, itemPrice, orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SDKBeldelin", "trackPayment Exception: " + e.getLocalizedMessage());
                }
            }
        });
    }

    public static void purchase(final String orderId, final String goodsId, final int onComplete) {
        if (!inited) {
            Log.d("SDKBeldelin", "not inited");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The result listener is registered for orderId before googlePlayPurchase starts
                // buying goodsId in the same UI-thread pass; its reply holds only retCode and
                // message.
                Beldelin.prepareSingleChannelPurchase(activity, orderId, new Beldelin.PurchaseDialogListener() {
                    @Override
                    public void onComplete(final int retCode, final String retMsg) {
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("SDKBeldelin", "purchase retCode:" + retCode + " retMsg:" + retMsg);
                                String resultJsonInfo = "{\"retCode\":" + retCode + ",\"message\":" + JSONObject.quote(retMsg) + "}";
                                CCLuaJavaBridge.callLuaFunctionWithString(onComplete, resultJsonInfo);
                                CCLuaJavaBridge.releaseLuaFunction(onComplete);
                            }
                        });
                    }
                });

                Beldelin.googlePlayPurchase(activity, goodsId);
            }
        });

    }

    /**
     * Needs no init; passes appId to the SDK on the UI thread.
     */
    public static void initAd(final String appId, final String channel_id) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Beldelin.initAd(activity, appId);
            }
        });


    }

    /**
     * Replies to Lua only through the purchase success listener set below, so result codes other
     * than 0 produce no Lua call.
     */
    public static void purchaseNew(final String orderId, final String id, final String price, final String count,
                                   final int onComplete) {
        Log.d("SDKBeldelin", "purchaseNew lua");
        if (!inited) {
            Log.d("SDKBeldelin", "not inited");
            return;
        }
        Log.d("SDKBeldelin", "purchaseNew luaorderId" + orderId + "id" + id + "price" + price);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BeldelinProxy.getInstance().purchase(activity, id, 0, 10, orderId, new Beldelin.PurchaseDialogListener() {
                    @Override
                    public void onComplete(int retCode, String retMsg) {
                    }
                });
                // the result is delivered to Lua through the purchase success listener
                BeldelinProxy.getInstance().setPurchaseSuccessListener(new Beldelin.PurchaseListener() {
                    @Override
                    public void onComplete(final int retCode, final String retMsg) {
                        // Only retCode 0 reaches Lua, on the GL thread. retMsg is JSON whose "data"
                        // object must hold string fields pay_amount and pay_coins.
                        if (retCode == 0) {
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A reply that lacks data, pay_amount or pay_coins makes
                                        // getJSONObject or getString throw JSONException, handled
                                        // below; otherwise the raw retMsg and the two strings go
                                        // to Coclua.encodeStrings and its result goes to Lua.
                                        JSONObject result = BeldelinUtil.parseJson(retMsg);
                                        JSONObject data = result.getJSONObject("data");
                                        String payAmount = data.getString("pay_amount");
                                        String payCoins = data.getString("pay_coins");
                                        BeldelinUtil.logd("PurchaseSuccess",
                                                result + "|" + data + "|" + payAmount + "|" + payCoins);
                                        Log.d("SDKBeldelin", "lua setPurchaseSuccessListenerretCode" + retCode + "retMsg" + retMsg);
                                        CCLuaJavaBridge.callLuaFunctionWithString(onComplete,
                                                Coclua.encodeStrings("" + retMsg, payAmount, payCoins));
                                        CCLuaJavaBridge.releaseLuaFunction(onComplete);
                                    } catch (JSONException e) {
                                        Log.e("SDKBeldelin", "purchaseNew reply unreadable: " + e.getMessage());
                                        // On an unreadable reply the handle is released without
                                        // calling Lua, so Lua gets no answer but the reference is
                                        // still freed.
                                        CCLuaJavaBridge.releaseLuaFunction(onComplete);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread and checks neither version nor inited; it always answers retCode
     * 999 with a fixed message and then releases the handle.
     */
    public static void checkVersion(final String version, final int onComplete) {
        CCLuaJavaBridge.callLuaFunctionWithString(onComplete,
                "{\"retCode\": 999," +
                        "\"message\":\"check version is not available in latest beldelin sdk\"}");
        CCLuaJavaBridge.releaseLuaFunction(onComplete);
    }
}

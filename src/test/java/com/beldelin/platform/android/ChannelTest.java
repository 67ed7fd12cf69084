/*
 * Runs each channel plug-in end to end under Robolectric. start relaunches the game with
 * Beldelin.gamecenter set to the channel, calls SDKBeldelin.init, waits for the updater's callback
 * log, and returns the plug-in that BeldelinProxy loaded. Tests drive the plug-ins either through
 * SDKBeldelin and the answers handed back to Lua, or directly through the stub with listeners that
 * append to answers. Static switches on the SDK classes choose payment, failure or cancellation,
 * and they are reset after each test. Routes on the platform server can be replaced per test.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.platform.android.gamecenter.aligames.BeldelinProxyStubImpl4aligames;
import com.beldelin.platform.android.gamecenter.ju.BeldelinProxyStubImpl4ju;
import com.beldelin.platform.android.gamecenter.tt.BeldelinProxyStubImpl4tt;
import com.prilarel.coclua.Coclua;
import com.prilarel.coclua.GameTestBase;
import com.prilarel.coclua.SDKBeldelin;

import cn.jugame.sdk.JugameSDK;
import cn.uc.gamesdk.UCGameSdk;
import com.snailgame.mobilesdk.SnailCommplatform;
import com.wett.cooperation.container.TTSDKV2;
import me.onemobile.sdk.OneMobile;
import me.onemobile.sdk.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Each channel plug-in, picked by Beldelin.gamecenter and run from SDKBeldelin. */
public class ChannelTest extends GameTestBase {
    /**
     * Tests with expected arrays index them by this order, so a new channel needs an entry in each
     * of those arrays.
     */
    private static final String[] CHANNELS = {"aligames", "ju", "onemobile", "snail", "tt"};
    /**
     * Each listener appends one array of what it received. The list is not cleared when a test
     * calls start again, so answer counts keep rising through the test.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /** The game's payment callback, as it is registered with the channels whose plug-ins hand none. */
    @Before
    public void registerPaymentCallbacks() {
        // Sets the payment callback URL for these three channels to a per-channel path on the
        // platform server before each test.
        JugameSDK.callbackUrl = Beldelin.getPayInterfaceUrl("jugame/payinterface.php");
        OneMobile.callbackUrl = Beldelin.getPayInterfaceUrl("onemobile/payinterface.php");
        SnailCommplatform.callbackUrl = Beldelin.getPayInterfaceUrl("snail/payinterface.php");
    }

    @After
    public void switchesOff() {
        // Resets every switch so a payment or failure set by one test cannot carry into the next.
        UCGameSdk.pays = UCGameSdk.fails = false;
        JugameSDK.pays = JugameSDK.fails = JugameSDK.cancelsLogin = false;
        OneMobile.pays = OneMobile.fails = OneMobile.cancelsLogin = OneMobile.platformAccount = false;
        SnailCommplatform.pays = SnailCommplatform.fails = false;
        TTSDKV2.pays = TTSDKV2.fails = false;
    }

    private BeldelinProxyStub start(String channel) throws Exception {
        // The main activity is closed before the meta-data changes, so launch starts over with the
        // new channel in place.
        closeMain();
        setMeta("Beldelin.gamecenter", channel);
        launch();
        // The count is taken before init, so the wait sees a new check. BeldelinProxy.init starts
        // the update check only after the plug-in's init, so a new check means init has run.
        long checks = updateChecks();
        SDKBeldelin.init("game", "key", "", "p", "a", 0f);
        waitFor(() -> updateChecks() > checks);
        return BeldelinProxy.getInstance().stub;
    }

    private static long updateChecks() {
        // Counts the BeldelinUpdater log lines that begin with callback:0.
        return ShadowLog.getLogsForTag("BeldelinUpdater").stream().filter(l -> l.msg.startsWith("callback:0")).count();
    }

    /**
     * Records code, message and entity; the entity is null on failed logins.
     */
    private final Beldelin.LoginListener loginListener = (code, msg, entity) -> answers.add(new Object[] {code, msg, entity});
    private final Beldelin.PurchaseDialogListener purchaseListener = (code, msg) -> answers.add(new Object[] {code, msg});

    /**
     * count is 1-based, so answer(1) waits for the first recorded answer and returns it.
     */
    private Object[] answer(int count) throws Exception {
        waitFor(() -> answers.size() >= count);
        return answers.get(count - 1);
    }

    /** OneMobile pays on its own screen, whose result comes back through Main's onActivityResult. */
    private void finishOneMobilePayScreen() throws Exception {
        // Waits for the plug-in to open its pay screen for a result, builds that screen from the
        // same intent, and hands its result back to the main activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent payIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).create().get();
        shadowOf(main).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    private void signInTwiceAndPay(String channel, String accountPrefix, Runnable paying) throws Exception {
        start(channel);
        // The plug-in logs init under this tag.
        assertTrue(logged("KunlunProxyStubImpl4" + channel, "init"));
        SDKBeldelin.doLogin(1);
        // The number passed to SDKBeldelin is the id under which luaAnswer finds the matching
        // answer.
        JSONObject first = new JSONObject(luaAnswer(1));
        assertEquals(0, first.getInt("retCode"));
        // The assertion message shows the actual login name when the channel's account prefix is
        // missing.
        assertTrue(first.getString("loginName"), first.getString("loginName").startsWith(accountPrefix));
        SDKBeldelin.doLogin(2);
        // A second login must produce a different user id.
        assertNotEquals(first.getString("userId"), new JSONObject(luaAnswer(2)).getString("userId"));
        // Turns on the channel's payment switch just before buying, so both logins run with the
        // switches in their reset state.
        paying.run();
        SDKBeldelin.purchaseNew("game-" + channel, "gems", "600", "1", 3);
        if ("onemobile".equals(channel)) {
            finishOneMobilePayScreen();
        }
        // The answer decodes into the reply JSON, the pay amount and the coins, in that order.
        String[] paid = Coclua.decodeStrings(luaAnswer(3));
        JSONObject reply = new JSONObject(paid[0]);
        assertEquals(0, reply.getInt("retcode"));
        assertEquals("game-" + channel, reply.getJSONObject("data").getString("game_order_id"));
        assertEquals(reply.getJSONObject("data").getString("pay_amount"), paid[1]);
        assertEquals(reply.getJSONObject("data").getString("pay_coins"), paid[2]);
        // Pausing and resuming the activity must reach the plug-in's lifecycle methods.
        controller.pause().resume();
        assertTrue(logged("KunlunProxyStubImpl4" + channel, "onPause"));
        assertTrue(logged("KunlunProxyStubImpl4" + channel, "onResume"));
    }

    @Test
    public void aligamesSignsInAndPays() throws Exception {
        signInTwiceAndPay("aligames", "aligames_", () -> UCGameSdk.pays = true);
    }

    @Test
    public void juSignsInAndPays() throws Exception {
        signInTwiceAndPay("ju", "8868_", () -> JugameSDK.pays = true);
    }

    @Test
    public void onemobileSignsInAndPays() throws Exception {
        signInTwiceAndPay("onemobile", "onemobile_", () -> OneMobile.pays = true);
    }

    @Test
    public void snailSignsInAndPays() throws Exception {
        signInTwiceAndPay("snail", "snail_", () -> SnailCommplatform.pays = true);
    }

    @Test
    public void ttSignsInAndPays() throws Exception {
        signInTwiceAndPay("tt", "tt_", () -> TTSDKV2.pays = true);
        // This channel's plug-in also passes onPause on to its SDK.
        assertTrue(logged("TTSDKV2", "onPause"));
    }

    /** Signs in through the channel's plug-in, buys, and returns what the purchase listener got. */
    private Object[] signInAndBuy(String channel, String gameOrder, boolean reachesPayScreen) throws Exception {
        BeldelinProxyStub stub = start(channel);
        stub.doLogin(main, loginListener);
        // Index of the login answer; the purchase answer is expected right after it.
        int signedIn = answers.size() + 1;
        answer(signedIn);
        stub.purchase(main, "gems", 600, 10, gameOrder, purchaseListener);
        // The pay screen appears only when an order was created, which the order-failure test
        // prevents.
        if (reachesPayScreen && "onemobile".equals(channel)) {
            finishOneMobilePayScreen();
        }
        return answer(signedIn + 1);
    }

    @Test
    public void unpaidPaymentsAnswerThePurchaseDialogListener() throws Exception {
        // Expected code and message for each channel, in CHANNELS order, when no payment switch is
        // on. For example, the fifth channel closes with -1 and pay cancelled.
        Object[][] expected = {{-1, "uc onPaymentError"}, {1, "支付出现异常，状态码为:6"}, {0, "取消"},
                {0, "snail onPaymentCompleted"}, {-1, "pay cancelled"}};
        for (int i = 0; i < CHANNELS.length; i++) {
            Object[] closed = signInAndBuy(CHANNELS[i], "game-unpaid", true);
            assertEquals(CHANNELS[i], expected[i][0], closed[0]);
            assertEquals(CHANNELS[i], expected[i][1], closed[1]);
        }
    }

    @Test
    public void orderRepliesWithoutOrderIdFailThePurchase() throws Exception {
        // An order reply whose data is empty must fail every channel with -1 and the same message.
        server.route("/pay/order.php", params -> PlatformServer.reply(0, "success", new JSONObject()));
        for (String channel : CHANNELS) {
            Object[] closed = signInAndBuy(channel, "game-no-order", false);
            assertEquals(channel, -1, closed[0]);
            assertEquals("生成订单失败，请稍后再试", closed[1]);
        }
    }

    @Test
    public void refusedOrdersAnswerTheServersCode() throws Exception {
        // The server's code 6 passes through as the purchase code, and its message is shown as a
        // toast.
        server.route("/pay/order.php", params -> PlatformServer.reply(6, "not logged in", null));
        start("ju").purchase(main, "gems", 600, 10, "game-refused", purchaseListener);
        assertEquals(6, answer(1)[0]);
        assertEquals("not logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrCancelledInitAndLoginAnswerErrors() throws Exception {
        // One answers list serves the whole test, so the indexes run from 1 to 9 across the
        // channels.
        Beldelin.initCallback init = (code, obj) -> answers.add(new Object[] {code, obj});
        BeldelinProxyStub stub = start("aligames");
        UCGameSdk.fails = true;
        stub.init(main, init);
        assertEquals(-1, answer(1)[0]);
        stub.doLogin(main, loginListener);
        // Logging in after a failed init answers -104.
        assertEquals(-104, answer(2)[0]);

        stub = start("ju");
        JugameSDK.cancelsLogin = true;
        stub.doLogin(main, loginListener);
        assertEquals("取消登录", answer(3)[1]);
        JugameSDK.fails = true;
        stub.init(main, init);
        assertEquals(-1, answer(4)[0]);

        stub = start("onemobile");
        OneMobile.cancelsLogin = true;
        stub.doLogin(main, loginListener);
        assertEquals(-103, answer(5)[0]);
        OneMobile.cancelsLogin = false;
        OneMobile.platformAccount = true;
        stub.doLogin(main, loginListener);
        assertEquals("no such user", answer(6)[1]);

        stub = start("snail");
        SnailCommplatform.fails = true;
        stub.doLogin(main, loginListener);
        assertEquals(-103, answer(7)[0]);

        stub = start("tt");
        TTSDKV2.fails = true;
        stub.init(main, init);
        assertEquals(-1, answer(8)[0]);
        stub.doLogin(main, loginListener);
        assertEquals(-104, answer(9)[0]);
        // A failed login carries no entity.
        assertNull(answer(9)[2]);
    }

    @Test
    public void aligamesWithoutNetworkOpensSettingsOrAnswersInitOnExit() throws Exception {
        BeldelinProxyStub stub = start("aligames");
        // With no active network, this plug-in's init shows a dialog instead of answering.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stub.init(main, (code, obj) -> answers.add(new Object[] {code, obj}));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the settings screen has been started before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button answers init with -1.
        assertEquals(-1, answer(1)[0]);
    }

    @Test
    public void aligamesLoginAnswersRefusedOrUnreadableThirdPartyReplies() throws Exception {
        BeldelinProxyStub stub = start("aligames");
        // A refused third-party login passes on the server's code and message with a null entity.
        server.route("/user/thirdparty_login.php", params -> PlatformServer.reply(5, "channel account missing", null));
        stub.doLogin(main, loginListener);
        assertArrayEquals(new Object[] {5, "channel account missing", null}, answer(1));
        server.route("/user/thirdparty_login.php", params -> PlatformServer.reply(0, "success",
                new JSONObject().put("uid", "u9").put("thirdparty_data", "not json")));
        stub.doLogin(main, loginListener);
        assertEquals("u9", ((BeldelinEntity) answer(2)[2]).getUserId());
    }

    @Test
    public void reLoginLogsOutAndSignsInAnotherAccount() throws Exception {
        for (String channel : CHANNELS) {
            BeldelinProxyStub stub = start(channel);
            int before = answers.size();
            stub.doLogin(main, loginListener);
            BeldelinEntity first = (BeldelinEntity) answer(before + 1)[2];
            // reLogin must log out, show a logout success toast, and sign in a different account.
            stub.reLogin(main, loginListener);
            BeldelinEntity second = (BeldelinEntity) answer(before + 2)[2];
            assertNotNull(channel, second);
            assertNotEquals(channel, first.getUserId(), second.getUserId());
            assertEquals(channel, "logout success", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exitAnswersTheExitCallbackAndRoleInfoIsTakenWithoutError() throws Exception {
        // Which exit callback each channel answers, in CHANNELS order.
        String[] expected = {"exit", "onNodialog", "onNodialog", "onNodialog", "exit"};
        Bundle role = new Bundle();
        role.putString("roleId", "r1");
        role.putString("roleName", "Hero");
        role.putString("roleLevel", "12");
        for (int i = 0; i < CHANNELS.length; i++) {
            BeldelinProxyStub stub = start(CHANNELS[i]);
            stub.exit(main, new Beldelin.ExitCallback() {
                @Override
                public void exit() {
                    answers.add(new Object[] {"exit"});
                }

                @Override
                public void onNodialog() {
                    answers.add(new Object[] {"onNodialog"});
                }
            });
            assertEquals(CHANNELS[i], expected[i], answer(i + 1)[0]);
            // submitRoleInfo belongs to only three plug-ins and is not part of BeldelinProxyStub,
            // so each call needs a cast; the test passes as long as these calls throw nothing.
            if (stub instanceof BeldelinProxyStubImpl4aligames) {
                ((BeldelinProxyStubImpl4aligames) stub).submitRoleInfo(main, role);
            } else if (stub instanceof BeldelinProxyStubImpl4ju) {
                ((BeldelinProxyStubImpl4ju) stub).submitRoleInfo(main, role);
            } else if (stub instanceof BeldelinProxyStubImpl4tt) {
                ((BeldelinProxyStubImpl4tt) stub).submitRoleInfo(main, role);
            }
        }
    }
}

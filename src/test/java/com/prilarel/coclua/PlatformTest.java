/*
 * Drives SDKBeldelin, the static entry points Lua calls, under Robolectric against the local
 * PlatformServer and the stub channel SDKs, and checks what reaches Lua, the logs and the server's
 * records. Most tests call launchAndInit first, because calls made before init are skipped.
 * Answers are read from the Lua bridge stub's log lines, "function <id> <- <value>" and "release
 * <id>", by the callback id each call was given. Static switches such as UCGameSdk.fails,
 * UCGameSdk.pays and PlayBilling.setPays change what the stub channel does, and are reset in
 * finally so later tests start from the defaults. Update tests set server.release before init so
 * the update check reads it.
 */
package com.prilarel.coclua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.billing.PlayBilling;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;

import cn.uc.gamesdk.UCGameSdk;

import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** What Lua calls on SDKBeldelin, and the platform SDK's own work behind it. */
public class PlatformTest extends GameTestBase {

    /**
     * init starts an update check that ends either with a "callback:0" log (no update) or with a
     * dialog when server.release offers a newer version, so waiting for either one makes every
     * test start after the check.
     */
    private void launchAndInit() throws Exception {
        launch();
        SDKBeldelin.init("game", "key", "", "p", "a", 0f);
        waitFor(() -> logged("BeldelinUpdater", "callback:0") || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void initStartsThePlugInLogoutListenerAndUpdateCheckOnce() throws Exception {
        launchAndInit();
        assertTrue(logged("KunlunProxyStubImpl4aligames", "init"));
        assertTrue(logged("BeldelinUpdater", "callback:0:retMsg:Don't need update"));
        assertNotNull(BeldelinProxy.getInstance().logoutListener);
        // A second init without destroy only logs "Already inited!"; the destroy test below shows
        // that destroy clears this.
        SDKBeldelin.init("game", "key", "", "p", "a", 0f);
        assertTrue(logged("SDKBeldelin", "Already inited!"));
    }

    @Test
    public void callsBeforeInitAreSkipped() {
        // No init here, so regist and login must not reach Lua.
        launch();
        SDKBeldelin.regist("nobody", "pw", 1);
        SDKBeldelin.login("nobody", "pw", 2);
        // Idling the main looper runs anything the two calls posted, so the empty check below is
        // not passed just by being early.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lua().isEmpty());
    }

    @Test
    public void registMakesAccountsAndTracksTheEvent() throws Exception {
        launchAndInit();
        SDKBeldelin.regist("alice", "pw-a", 11);
        JSONObject alice = json(luaAnswer(11));
        assertEquals(0, alice.getInt("retCode"));
        assertEquals("alice", alice.getString("loginName"));
        assertFalse(alice.getString("sessionId").isEmpty());
        assertTrue(logged(SdkController.class.getCanonicalName(), "advertiserTrackEvent"));
        SDKBeldelin.regist("bob", "pw-b", 12);
        // Two different names get different user ids.
        assertNotEquals(alice.getString("userId"), json(luaAnswer(12)).getString("userId"));
        // A taken name answers retCode 4 even with a different password.
        SDKBeldelin.regist("alice", "other", 13);
        assertEquals("{\"retCode\":4,\"message\":\"user name taken\"}", luaAnswer(13));
    }

    @Test
    public void loginAnswersTheUserOrAnError() throws Exception {
        launchAndInit();
        SDKBeldelin.regist("carol", "secret", 1);
        // The id from regist is kept to show that login returns the same user.
        String userId = json(luaAnswer(1)).getString("userId");
        SDKBeldelin.login("carol", "secret", 2);
        JSONObject carol = json(luaAnswer(2));
        assertEquals(0, carol.getInt("retCode"));
        assertEquals(userId, carol.getString("userId"));
        // A wrong password answers retCode 2 and no user.
        SDKBeldelin.login("carol", "wrong", 3);
        assertEquals("{\"retCode\":2,\"message\":\"wrong password\"}", luaAnswer(3));
    }

    @Test
    public void doLoginSignsInThroughTheChannelOrToastsTheFailure() throws Exception {
        launchAndInit();
        // doLogin signs in through the UC channel stub, and the user it answers has a loginName
        // starting "aligames_".
        SDKBeldelin.doLogin(21);
        JSONObject user = json(luaAnswer(21));
        assertEquals(0, user.getInt("retCode"));
        assertTrue(user.getString("loginName").startsWith("aligames_"));
        UCGameSdk.fails = true;
        try {
            SDKBeldelin.doLogin(22);
            // On channel failure the user only sees a toast; callback 22 is never called.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("登录失败"));
            assertFalse(lua().stream().anyMatch(c -> c.startsWith("function 22")));
        } finally {
            UCGameSdk.fails = false;
        }
    }

    @Test
    public void googlePlayPurchaseUnpaidThenPaidAndConfirmed() throws Exception {
        launchAndInit();
        // By default the Play billing stub does not pay, so the purchase answers retCode -1.
        SDKBeldelin.purchase("game-order-1", "gems_100", 31);
        assertEquals("{\"retCode\":-1,\"message\":\"google play purchase cancelled\"}", luaAnswer(31));
        PlayBilling.setPays(true);
        try {
            SDKBeldelin.purchase("game-order-2", "gems_100", 32);
            assertEquals("{\"retCode\":0,\"message\":\"purchase confirmed\"}", luaAnswer(32));
            // The last bill the server received carries the game's order id and goods id.
            Map<String, String> bill = server.bills.get(server.bills.size() - 1);
            assertEquals("game-order-2", bill.get("order_id"));
            assertEquals("gems_100", bill.get("goods_id"));
        } finally {
            PlayBilling.setPays(false);
        }
    }

    @Test
    public void purchaseNewReachesLuaOnlyWhenPaid() throws Exception {
        launchAndInit();
        // initServer sets the server id that Beldelin.getServerId reads back and that later shows
        // up on the server's order.
        SDKBeldelin.initServer("7");
        assertEquals("7", Beldelin.getServerId());
        SDKBeldelin.doLogin(1);
        // Reads and drops the login answer for callback 1.
        luaAnswer(1);
        SDKBeldelin.purchaseNew("game-order-2", "gems_600", "600", "1", 23);
        // Unpaid: the UC stub logs "uc pay error", then after a pause and resume Beldelin logs
        // "order_info:", yet callback 23 is never called.
        waitFor(() -> logged("KunlunProxyStubImpl4aligames", "uc pay error"));
        controller.pause().resume();
        waitFor(() -> logged("Beldelin", "order_info:"));
        assertTrue(lua().stream().noneMatch(call -> call.startsWith("function 23")));
        UCGameSdk.pays = true;
        try {
            SDKBeldelin.purchaseNew("game-order-3", "gems_600", "600", "1", 24);
            // The paid answer is decoded into three strings: a JSON reply, whose key here is
            // lower-case "retcode", then "0.00" and "0".
            String[] answer = Coclua.decodeStrings(luaAnswer(24));
            JSONObject reply = json(answer[0]);
            assertEquals(0, reply.getInt("retcode"));
            assertEquals("game-order-3", reply.getJSONObject("data").getString("game_order_id"));
            assertEquals("0.00", answer[1]);
            assertEquals("0", answer[2]);
            // The server's order, looked up by the order_id in the reply, keeps server id 7 from
            // initServer.
            assertEquals("7", server.orders.get(reply.getJSONObject("data").getString("order_id")).getString("server_id"));
        } finally {
            UCGameSdk.pays = false;
        }
    }

    @Test
    public void installReferrerReachesTheActivation() throws Exception {
        launch();
        // The referrer broadcast goes out before initAd, and the looper is idled so it is handled
        // before the activation is sent.
        main.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(main.getPackageName())
                .putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();
        SDKBeldelin.initAd("app-9", "channel-1");
        waitFor(() -> server.activations.stream().anyMatch(a -> "app-9".equals(a.get("appid"))));
        Map<String, String> activation = server.activations.get(server.activations.size() - 1);
        assertEquals("utm_source=friend", activation.get("referrer"));
        // The activation for app-9 carries the broadcast's referrer and pid "1001".
        assertEquals("1001", activation.get("pid"));
    }

    @Test
    public void checkVersionAnswersAtOnceAndDestroyLetsInitRunAgain() throws Exception {
        launchAndInit();
        SDKBeldelin.checkVersion("1.0.0", 9);
        // checkVersion answers at once: the first Lua call gives callback 9 retCode 999, and the
        // second releases callback 9.
        assertEquals(999, json(lua().get(0).substring("function 9 <- ".length())).getInt("retCode"));
        assertEquals("release 9", lua().get(1));
        SDKBeldelin.destroy();
        // After destroy, init runs in full again with no "Already inited!" log, so the update
        // check logs "callback:0" a second time.
        SDKBeldelin.init("game", "key", "", "p", "a", 0f);
        assertFalse(logged("SDKBeldelin", "Already inited!"));
        waitFor(() -> ShadowLog.getLogsForTag("BeldelinUpdater").stream().filter(l -> l.msg.startsWith("callback:0")).count() == 2);
    }

    private AlertDialog offerUpdate(String version, boolean force, int type, String url) throws Exception {
        // The release info must be in place before launchAndInit, since init starts the update
        // check; the dialog returned is null when none is shown.
        server.release = new JSONObject().put("last_version", version).put("force_update", force)
                .put("update_type", type).put("update_url", url).put("update_notice", "Bigger maps");
        launchAndInit();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOffersUpdateThatOpensTheUrlOrGoesOn() throws Exception {
        AlertDialog dialog = offerUpdate("1.0.1", false, 0, "http://127.0.0.1/store");
        assertEquals("Bigger maps", shadowOf(dialog).getMessage().toString());
        // With update_type 0 the positive button opens update_url in another activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/store", shadowOf(main).getNextStartedActivity().getDataString());
        // The negative button on the same dialog goes on with the game: it logs "callback:1" and
        // the activity is not finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("BeldelinUpdater", "callback:1"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyExit() throws Exception {
        AlertDialog dialog = offerUpdate("2.0", true, 0, "http://127.0.0.1/store");
        // A forced update labels the negative button "Exit game", and the dialog cannot be
        // cancelled.
        assertEquals("Exit game", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void sameOrOlderVersionShowsNoDialog() throws Exception {
        // Offering "1.0" shows no dialog, and the check ends with "callback:0".
        offerUpdate("1.0", false, 0, "");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(logged("BeldelinUpdater", "callback:0"));
    }

    @Test
    public void updateNowDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Serves a 20000-byte body of zeros as the APK for the update_type 1 dialog below.
        server.http.createContext("/files/new.apk", exchange -> {
            byte[] body = new byte[20000];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        try {
            AlertDialog dialog = offerUpdate("1.1.0", false, 1, "http://127.0.0.1:" + PlatformServer.PORT + "/files/new.apk");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The download logs progress 100 before the installer is opened.
            waitFor(() -> logged("BeldelinUpdater", "downloadApk onChangeStat:100|/"));
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer intent has the APK MIME type and a file name ending in "_1.1.0.apk".
            assertTrue(install.getDataString().endsWith("_1.1.0.apk"));
        } finally {
            // Removing the context in finally takes the path away again even when an assertion
            // fails.
            server.http.removeContext("/files/new.apk");
        }
    }

    @Test
    public void failedApkDownloadGoesOnWithTheGame() throws Exception {
        // No context serves /files/none.apk, so the download fails.
        AlertDialog dialog = offerUpdate("1.1.0", false, 1, "http://127.0.0.1:" + PlatformServer.PORT + "/files/none.apk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A failed download logs progress -1 and "callback:2:retMsg:Download failed", and starts
        // no installer.
        waitFor(() -> logged("BeldelinUpdater", "callback:2:retMsg:Download failed"));
        assertTrue(logged("BeldelinUpdater", "downloadApk onChangeStat:-1"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}

/*
 * Tests the game's calls into outside payment and game-center classes under Robolectric: QQYsdk
 * profile queries and award requests, a single-channel purchase through PayByTiantianzhuanIAP, and
 * IAPParam's query parsing and HTTP fetch. Tests that need the SDK first launch Main and run
 * SDKBeldelin.init until the updater logs its callback. Asynchronous answers from every listener
 * go into the shared answers list, which answer() polls by position. The PlatformServer from
 * GameTestBase serves the platform routes, and tests here replace or add routes on it.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.platform.android.gamecenter.ysdk.QQYsdk;
import com.beldelin.platform.android.payBytiantianzhuan.PayByTiantianzhuanIAP;
import com.ixvinix.pt.iap.IAPParam;
import com.prilarel.coclua.GameTestBase;
import com.prilarel.coclua.SDKBeldelin;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.PlatformServer;

/** QQYsdk, the Taiwan Mobile payment and IAPParam. */
public class LibraryCallsTest extends GameTestBase {
    /**
     * Holds each listener answer as an Object array in arrival order; answer(n) reads the n-th, so
     * a test must count every answer added before the one it wants, as tiantianzhuanPurchase does
     * with its before snapshot.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Returns only after the updater has logged "callback:0", so later steps run against an
     * initialized SDK; waitFor fails the test if that line does not appear within ten seconds.
     */
    private void launchAndInit() throws Exception {
        launch();
        SDKBeldelin.init("game", "key", "", "p", "a", 0f);
        waitFor(() -> logged("BeldelinUpdater", "callback:0"));
    }

    /**
     * count is 1-based: answer(1) returns answers.get(0). It waits for at least count answers, so
     * it still returns the right entry when later ones have already arrived.
     */
    private Object[] answer(int count) throws Exception {
        waitFor(() -> answers.size() >= count);
        return answers.get(count - 1);
    }

    @Test
    public void queryMyInfoReachesTheNotifyForQqOrWx() throws Exception {
        launchAndInit();
        final List<UserRelationRet> notified = new ArrayList<>();
        // With no ysdk_login value in gameInfo the notify gets ePlatform.QQ; after putting 1 under
        // ysdk_login the same call reports ePlatform.WX, so that value picks the platform.
        QQYsdk.WGQueryMyInfo(notified::add);
        waitFor(() -> notified.size() == 1);
        assertEquals(ePlatform.QQ, notified.get(0).platform);
        BeldelinProxy.getInstance().gameInfo.putInt("ysdk_login", 1);
        QQYsdk.WGQueryMyInfo(notified::add);
        waitFor(() -> notified.size() == 2);
        assertEquals(ePlatform.WX, notified.get(1).platform);
        // onNewIntent is checked only through its line under the BeldelinQQYsdk tag.
        QQYsdk.onNewIntent(new Intent("wakeup"));
        assertTrue(logged("BeldelinQQYsdk", "onNewIntent"));
    }

    @Test
    public void awardsGoToTheServerOnlyWithTheCallersParams() throws Exception {
        launchAndInit();
        // Records code and message so the award answers can be parsed as JSON from index 1.
        Beldelin.RequestListener listener = (code, msg) -> answers.add(new Object[] {code, msg});
        // With userAwardParam null, getUserAward must not answer: the looper is idled, the thread
        // sleeps 200 ms for any background work, and the looper is idled again before the list is
        // checked as still empty.
        QQYsdk.userAwardParam = null;
        QQYsdk.getUserAward("daily", listener);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
        // userAwardParam is static, so the finally block sets it back to null and it does not
        // carry into other tests.
        QQYsdk.userAwardParam = new Bundle();
        QQYsdk.userAwardParam.putString("openid", "qq_openid_1");
        try {
            QQYsdk.getUserAward("daily", listener);
            // The award ids come back under data.awardids as one comma-joined string,
            // daily_a1,daily_a2.
            assertEquals("daily_a1,daily_a2", new JSONObject((String) answer(1)[1]).getJSONObject("data").getString("awardids"));
            QQYsdk.sendUserAward("daily", "daily_a1", listener);
            assertEquals("sent", new JSONObject((String) answer(2)[1]).getString("retmsg"));
        } finally {
            QQYsdk.userAwardParam = null;
        }
    }

    /**
     * Each purchase registers its own listener with prepareSingleChannelPurchase before purchase
     * runs, then waits for the first answer after those already in the list.
     */
    private Object[] tiantianzhuanPurchase(String gameOrder) throws Exception {
        int before = answers.size();
        Beldelin.prepareSingleChannelPurchase(main, gameOrder, (code, msg) -> answers.add(new Object[] {code, msg}));
        new PayByTiantianzhuanIAP().purchase(main, "goods-1");
        return answer(before + 1);
    }

    @Test
    public void tiantianzhuanPurchaseCancelledPaidOrUnreadable() throws Exception {
        launchAndInit();
        // Registration adds one answer holding only its code; answer(1) waits for it so purchase
        // answers start at index 1.
        Beldelin.regist(main, "tw-user", "pw", (code, msg, entity) -> answers.add(new Object[] {code}));
        answer(1);
        // With no TWMGameCash result set, the purchase is answered with -1 as cancelled.
        assertArrayEquals(new Object[] {-1, "tiantianzhuan onPayment cancel"}, tiantianzhuanPurchase("game-tw-1"));
        // After PAY_SUCCESS with bill T-77 for 150, the answer is 0, and the last bill the server
        // recorded carries the transaction number, the game order and the price as the string 150.
        TWMGameCash.setNextResult(Result.PAY_SUCCESS, new BillItem("T-77", "twm-user", 150));
        assertArrayEquals(new Object[] {0, "purchase confirmed"}, tiantianzhuanPurchase("game-tw-2"));
        Map<String, String> bill = server.bills.get(server.bills.size() - 1);
        assertEquals("T-77", bill.get("trans_no"));
        assertEquals("game-tw-2", bill.get("pay_partners_order_id"));
        assertEquals("150", bill.get("contentPrice"));
        // With /pay/order.php replaced by a reply of code 0 and an empty JSON object, the purchase
        // is answered with -1 and the error text shown.
        server.route("/pay/order.php", params -> PlatformServer.reply(0, "success", new JSONObject()));
        assertArrayEquals(new Object[] {-1, "生成訂單失敗，請稍後重試"}, tiantianzhuanPurchase("game-tw-3"));
    }

    @Test
    public void androidParaSplitsTheQuery() {
        // getAndroidPara returns one value per requested key in key order, null for a key absent
        // from the query, and for a repeated key the later value (c=x then c=3 gives 3); a full
        // URL and a bare query string both work.
        assertArrayEquals(new String[] {"2", null, "3"},
                new IAPParam().getAndroidPara("http://x/pay?a=1&b=2&c=x&c=3", new String[] {"b", "missing", "c"}));
        assertArrayEquals(new String[] {"1"}, new IAPParam().getAndroidPara("a=1", new String[] {"a"}));
    }

    /**
     * Adds a handler that answers every request at path with status and the UTF-8 body; the caller
     * removes the context afterwards.
     */
    private void serve(String path, int status, String body) {
        server.http.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void connectAaReadsJsonOrAnswersErrorCodes() {
        // Requests go to the PlatformServer's own HTTP port on the loopback address.
        String base = "http://127.0.0.1:" + PlatformServer.PORT + "/iap/";
        serve("/iap/ok", 200, "{\"result\":{\"items\":[{\"id\":\"6\",\"name\":\"old\"},{\"id\":\"7\",\"name\":\"gem\"}]}}");
        serve("/iap/missing", 404, "gone");
        serve("/iap/broken", 500, "oops");
        serve("/iap/garbled", 200, "not json");
        try {
            String[] names = {"id", "name", "price"};
            // From the two items the answer takes the one with id 7, in the order of names, and
            // price, which neither item has, comes back as -1.
            assertArrayEquals(new String[] {"7", "gem", "-1"}, new IAPParam().connectAA(names, base + "ok"));
            // On failure only the first element is checked, as a code: 22 for HTTP 404, 9 for 500,
            // 4 for a 200 body that is not JSON, and 3 when nothing listens on port 1.
            assertEquals("22", new IAPParam().connectAA(names, base + "missing")[0]);
            assertEquals("9", new IAPParam().connectAA(names, base + "broken")[0]);
            assertEquals("4", new IAPParam().connectAA(names, base + "garbled")[0]);
            assertEquals("3", new IAPParam().connectAA(names, "http://127.0.0.1:1/nothing")[0]);
        } finally {
            // Removes the four contexts even when an assertion fails, so they do not stay on the
            // server.
            for (String path : new String[] {"ok", "missing", "broken", "garbled"}) {
                server.http.removeContext("/iap/" + path);
            }
        }
    }
}

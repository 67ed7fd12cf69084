// Stand-in for the platform's server (users, orders, channels' payment notices, bills, update check, ad
// activation, QQ awards):
// a plain HTTP server on 127.0.0.1 that answers {"retcode":..,"retmsg":..,"data":{..}} from what it is sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    public static final int PORT = 18321;
    private static PlatformServer running;

    public final HttpServer http;
    final Map<String, JSONObject> users = new HashMap<>();
    public final Map<String, JSONObject> orders = new HashMap<>();
    public final List<Map<String, String>> bills = new ArrayList<>();
    public final List<Map<String, String>> activations = new ArrayList<>();
    /** The newest release the update check offers; none means the caller's own version. */
    public JSONObject release;
    private int nextId = 1000;

    /** Starts the server once per JVM and returns it. */
    public static synchronized PlatformServer start() throws IOException {
        if (running == null) {
            running = new PlatformServer();
        }
        return running;
    }

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        routeAll();
        http.start();
        System.out.println("platform server stand-in on http://127.0.0.1:" + PORT + "/");
    }

    /** Puts back what every path answers. */
    public void routeAll() {
        route("/user/login.php", this::login);
        route("/user/regist.php", this::regist);
        route("/user/thirdparty_login.php", this::thirdPartyLogin);
        route("/pay/order.php", this::order);
        route("/pay/order_info.php", this::orderInfo);
        for (String channel : new String[] {"aligames", "jugame", "onemobile", "snail", "tt"}) {
            route("/" + channel + "/payinterface.php", p -> paid(channel, p));
        }
        route("/pay/confirm.php", this::confirm);
        route("/update/check.php", this::updateCheck);
        route("/ad/activate.php", this::activate);
        route("/qq/award.php", this::award);
    }

    public interface Action {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    /** Replaces what a path answers; the tests use it for replies the stand-in never gives. */
    public void route(String path, final Action action) {
        try {
            http.removeContext(path);
        } catch (IllegalArgumentException none) {
            // first time
        }
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = action.answer(params(exchange)).toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    body = "{\"retcode\":99,\"retmsg\":\"bad request\",\"data\":{}}".getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        String form = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static JSONObject reply(int retcode, String retmsg, JSONObject data) throws JSONException {
        return new JSONObject().put("retcode", retcode).put("retmsg", retmsg).put("data", data == null ? new JSONObject() : data);
    }

    private String get(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private synchronized JSONObject session(JSONObject user, boolean isNew) throws JSONException {
        user.put("klsso", UUID.randomUUID().toString());
        return reply(0, "success", new JSONObject(user.toString()).put("is_new_user", isNew ? 1 : 0));
    }

    private synchronized JSONObject newUser(String name, String password) throws JSONException {
        JSONObject user = new JSONObject().put("uid", String.valueOf(nextId++)).put("uname", name).put("password", password);
        users.put(name, user);
        return user;
    }

    private synchronized JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject user = users.get(get(p, "username"));
        if (user == null) {
            return reply(1, "no such user", null);
        }
        if (!user.getString("password").equals(get(p, "password"))) {
            return reply(2, "wrong password", null);
        }
        return session(user, false);
    }

    private synchronized JSONObject regist(Map<String, String> p) throws JSONException {
        String name = get(p, "username");
        if (name.isEmpty() || get(p, "password").isEmpty()) {
            return reply(3, "user name and password are needed", null);
        }
        if (users.containsKey(name)) {
            return reply(4, "user name taken", null);
        }
        return session(newUser(name, get(p, "password")), true);
    }

    /** The channel account is the first of uid, uin, sid and token in the channel's data. */
    private synchronized JSONObject thirdPartyLogin(Map<String, String> p) throws JSONException {
        JSONObject data = new JSONObject(get(p, "data"));
        String account = data.optString("uid", data.optString("uin", data.optString("sid", data.optString("token"))));
        if (account.isEmpty() || get(p, "channel").isEmpty()) {
            return reply(5, "channel account missing", null);
        }
        String name = get(p, "channel") + "_" + account;
        boolean isNew = !users.containsKey(name);
        JSONObject user = isNew ? newUser(name, "") : users.get(name);
        user.put("thirdparty_data", data.put("sid", account).toString());
        return session(user, isNew);
    }

    private synchronized JSONObject order(Map<String, String> p) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (u.getString("uid").equals(get(p, "uid"))) {
                user = u;
            }
        }
        if (user == null || !user.optString("klsso").equals(get(p, "klsso"))) {
            return reply(6, "not logged in", null);
        }
        String orderId = "BL" + (nextId++);
        JSONObject ext = new JSONObject(get(p, "ext").isEmpty() ? "{}" : get(p, "ext"));
        JSONObject order = new JSONObject().put("order_id", orderId).put("channel", get(p, "channel"))
                .put("server_id", get(p, "server_id")).put("uid", get(p, "uid"))
                .put("game_order_id", get(p, "game_order_id")).put("ext", ext)
                .put("sign", Integer.toHexString((orderId + get(p, "channel")).hashCode()));
        orders.put(orderId, order);
        return reply(0, "success", order);
    }

    /** A channel's payment notice: the order is paid, with the amount the channel took (yuan). */
    private synchronized JSONObject paid(String channel, Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(get(p, "order_id"));
        if (order == null || !channel.equals(order.getString("channel"))) {
            return reply(7, "no such order", null);
        }
        try {
            order.put("paid_amount", Double.parseDouble(get(p, "amount")));
        } catch (NumberFormatException e) {
            return reply(11, "amount missing", null);
        }
        return reply(0, "success", null);
    }

    /** What a paid order brought: the amount in its payment notice and ten coins a yuan. */
    private synchronized JSONObject orderInfo(Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(get(p, "order_id"));
        if (order == null) {
            return reply(7, "no such order", null);
        }
        if (!order.has("paid_amount")) {
            return reply(12, "order not paid", null);
        }
        double amount = order.getDouble("paid_amount");
        return reply(0, "success", new JSONObject().put("order_id", order.getString("order_id"))
                .put("game_order_id", order.getString("game_order_id"))
                .put("pay_amount", String.format("%.2f", amount)).put("pay_coins", String.valueOf(Math.round(amount * 10))));
    }

    private synchronized JSONObject confirm(Map<String, String> p) throws JSONException {
        boolean hasReceipt = !get(p, "purchase_token").isEmpty() || !get(p, "trans_no").isEmpty();
        if (get(p, "order_id").isEmpty() || !hasReceipt) {
            return reply(8, "bill incomplete", null);
        }
        bills.add(p);
        return reply(0, "purchase confirmed", new JSONObject().put("order_id", get(p, "order_id")));
    }

    private JSONObject updateCheck(Map<String, String> p) throws JSONException {
        JSONObject offer = release != null ? release : new JSONObject().put("last_version", get(p, "currentVersion"))
                .put("force_update", false).put("update_type", 0).put("update_url", "").put("update_notice", "");
        return reply(0, "success", offer);
    }

    private synchronized JSONObject activate(Map<String, String> p) throws JSONException {
        if (get(p, "appid").isEmpty()) {
            return reply(9, "app id missing", null);
        }
        activations.add(p);
        return reply(0, "activated", new JSONObject(p));
    }

    /** cmd 1 lists the task's awards, cmd 2 sends the named ones. */
    private JSONObject award(Map<String, String> p) throws JSONException {
        String task = get(p, "taskid");
        if ("1".equals(get(p, "cmd"))) {
            return reply(0, "success", new JSONObject().put("taskid", task).put("awardids", task + "_a1," + task + "_a2"));
        }
        if ("2".equals(get(p, "cmd")) && !get(p, "awardids").isEmpty()) {
            return reply(0, "sent", new JSONObject().put("taskid", task).put("sent", get(p, "awardids")));
        }
        return reply(10, "unknown award request", null);
    }
}

// Stand-in for a channel's own server: when the channel takes a payment, its server sends the game's
// server the payment notice (order id and amount paid) at the callback URL the game gave the channel.
package standin;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ChannelServer {

    /** Posts order_id and amount to the callback URL; a notice that can't be sent is logged. */
    public static void notifyPaid(String callbackUrl, String orderId, String amount) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(callbackUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(("order_id=" + URLEncoder.encode(orderId, "UTF-8") + "&amount="
                    + URLEncoder.encode(amount, "UTF-8")).getBytes("UTF-8"));
            out.close();
            Log.d("ChannelServer", "payment notice " + orderId + " -> " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.d("ChannelServer", "payment notice " + orderId + " not sent: " + e);
        }
    }
}

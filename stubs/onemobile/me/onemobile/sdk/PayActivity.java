// Stand-in for the OneMobile SDK's pay screen (finishes at once with the payment result).
package me.onemobile.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.ChannelServer;

public class PayActivity extends Activity {
    static final int RESULT_PAID = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OneMobile.pays) {
            ChannelServer.notifyPaid(OneMobile.callbackUrl, getIntent().getStringExtra("order_id"),
                    String.valueOf(getIntent().getIntExtra("price", 0) / 100.0));
            Intent data = new Intent();
            data.putExtra("order_id", getIntent().getStringExtra("order_id"));
            setResult(RESULT_PAID, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

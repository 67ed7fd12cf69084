// Stand-in for the OneMobile SDK's pay screen (finishes at once with the payment result).
package me.onemobile.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    static final int RESULT_PAID = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OneMobile.pays) {
            Intent data = new Intent();
            data.putExtra("order_id", getIntent().getStringExtra("order_id"));
            setResult(RESULT_PAID, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

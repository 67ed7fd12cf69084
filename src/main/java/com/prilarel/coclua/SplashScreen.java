/*
 * Shows a splash activity, then finishes it and starts Coclua once it has stayed in the foreground
 * for 2000 ms; it adds itself to Coclua's activity list on create and removes itself on destroy.
 */
package com.prilarel.coclua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class SplashScreen extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Coclua.addActivity(this);
        Log.d("SplashScreen", "onCreate: " + getClass().getCanonicalName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Coclua.removeActivity(this);
        Log.d("SplashScreen", "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SplashScreen", "onResume");

        // Each onResume posts its own switch, 2000 ms later, on the main thread's looper; onPause
        // cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("SplashScreen", "switching to Coclua");

                finish();
                Intent intent = new Intent(SplashScreen.this, Coclua.class);
                startActivity(intent);
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback, so leaving before 2000 ms cancels the
        // switch and coming back restarts the full wait.
        handler.removeCallbacksAndMessages(null);
        Log.d("SplashScreen", "onPause");
    }
}

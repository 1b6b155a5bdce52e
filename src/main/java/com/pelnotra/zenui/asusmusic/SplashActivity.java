/*
 * Shows the splash layout for one second, then starts MainActivity with the ACTION_GET_CONTENT
 * action and finishes itself. Back presses do nothing in the meantime. onDestroy removes the
 * pending post, so it cannot run after the splash is destroyed.
 */
package com.pelnotra.zenui.asusmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

    Handler handler = new Handler();
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            openMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(finishRunnable, 1000);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class).setAction(Intent.ACTION_GET_CONTENT));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
    }
}

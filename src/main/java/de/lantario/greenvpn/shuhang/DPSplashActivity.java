/*
 * Launch screen that starts the Mobile Ads SDK initialization and then opens `DPMainActivity`
 * after a delay. The delay is 1 second, or 3 seconds on a run where no "user_id" is stored yet,
 * which also starts user creation. A second launch into an existing task closes immediately
 * instead.
 */
package de.lantario.greenvpn.shuhang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.lantario.greenvpn.R;

import java.util.Timer;
import java.util.TimerTask;

public class DPSplashActivity extends AppCompatActivity {
    private Timer nowTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity isn't its task's root, it finishes before setting a layout or
        // scheduling the timer, so no second main screen is opened.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.sh_splash);
        // The completion callback is empty, so the main screen opens without waiting for ad
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
        int delay = 1000;
        if (!sharedPreferences.contains("user_id")) {
            delay = 3000;
            DPTool.createUser(this);
        }

        // `Timer` runs its task on a background thread, so the task hops to the UI thread before
        // starting the next activity.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startMain();
                    }
                });
            }
        };
        nowTimer = new Timer();
        nowTimer.schedule(timerTask, delay);
    }

    @Override
    protected void onDestroy() {
        // `nowTimer` stays null on the early-finish path, which is why it is checked. Cancelling
        // stops a pending `startMain` from running after the splash is destroyed.
        if (nowTimer != null) {
            nowTimer.cancel();
        }
        super.onDestroy();
    }

    private void startMain() {
        startActivity(new Intent(getBaseContext(), DPMainActivity.class));
        finish();
    }
}

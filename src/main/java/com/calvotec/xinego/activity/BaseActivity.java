/*
 * Base for the app's activities: each instance listens for the "finishallactivity" broadcast while
 * it exists and finishes itself when the broadcast arrives, so one broadcast closes every open
 * screen built on this class.
 */
package com.calvotec.xinego.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    // MainActivity (退出) 和 ErrorHandling (登录过期) 广播 "finishallactivity"，关闭所有页面
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. Subclasses must call super in both
        // methods, or the receiver leaks or unregistering throws.
        registerReceiver(finishReceiver, new IntentFilter("finishallactivity"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}

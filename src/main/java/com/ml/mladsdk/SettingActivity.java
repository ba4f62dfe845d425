/*
 * Settings screen reached from the user center, offering back, feedback and exit.
 */
package com.ml.mladsdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ml.mladsdk.config.Constant;

/**
 * Settings screen of the user center: back, feedback, and exit, which tells the user center to
 * close (SEND_ACTION with type "exit") before this screen finishes.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen; no broadcast is sent, so the user center stays
                // open.
                finish();
            }
        });
        findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens on top of this screen, so returning from it lands here again.
                startActivity(new Intent(SettingActivity.this, CustomerFeedbackActivity.class));
            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast goes through LocalBroadcastManager, so only receivers registered
                // with it in this app process for SEND_ACTION get it; the type extra "exit" is
                // what tells them to close.
                Intent intent = new Intent();
                intent.setAction(Constant.SEND_ACTION);
                intent.putExtra("type", "exit");
                LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
                // LocalBroadcastManager delivers asynchronously on the main thread, so the
                // receiver runs after this handler returns and this screen has already begun
                // finishing.
                finish();
            }
        });
    }
}

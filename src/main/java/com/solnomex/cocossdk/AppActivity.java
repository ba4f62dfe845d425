/*
 * Game activity that hands each lifecycle callback it overrides, each activity result and each
 * permission result to the report SDK singleton. On creation it also sets up the ad and
 * user-center helpers, then starts the local login screen for a result. A login result that comes
 * back OK under LOGIN_REQUEST_CODE with data is passed to AdsHelper as a sign and a user payload.
 * Permission results go to both the report SDK and PermissionManager.
 */
package com.solnomex.cocossdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ml.mladsdk.PermissionManager;
import com.report.mladsdk.MLAdReportSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: sets up the ad SDK and the user center, then shows the login screen and hands
 * its result to the script side.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Tags the login launch so onActivityResult can tell its result apart from the other results
     * that pass through.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login screen is started last, so both helpers are already set up when its result is
        // handed to AdsHelper.
        MLAdReportSDK.getInstance().onCreate();
        AdsHelper.InitAds(this);
        MyCenterHelper.InitMyCenter(this);
        startActivityForResult(new Intent(this, LocalLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The report SDK sees every result, the login's included, before the login check below.
        MLAdReportSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        // LocalLoginActivity returns "resultSign" and "userResult".
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Either extra can be null if the login screen did not put it.
            AdsHelper.LoginCallback(data.getStringExtra("resultSign"), data.getStringExtra("userResult"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MLAdReportSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Teardown tells the report SDK and both helpers before super.onDestroy runs; onCreate
        // does the reverse and calls super first.
        MLAdReportSDK.getInstance().onDestroy();
        AdsHelper.onDestroy();
        MyCenterHelper.onDestroy();
        super.onDestroy();
    }

    // The rest of the lifecycle that the report SDK takes.
    @Override
    protected void onStart() {
        super.onStart();
        MLAdReportSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MLAdReportSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLAdReportSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLAdReportSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MLAdReportSDK.getInstance().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MLAdReportSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLAdReportSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLAdReportSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling can finish the activity before the report SDK is told.
        MLAdReportSDK.getInstance().onBackPressed();
    }
}

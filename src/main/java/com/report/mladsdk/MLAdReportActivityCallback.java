/*
 * Declares the Activity lifecycle, result and permission hooks that MLAdReportSDK forwards, one
 * method per event, to each registered callback.
 */
package com.report.mladsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface MLAdReportActivityCallback {

    /**
     * Activity的onActivityResult回调方法
     * */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    /**
     * Gets the permission arrays exactly as the SDK's own forwarder received them.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

package com.solnomex.cocossdk;

import android.content.Intent;
import android.os.Bundle;

import com.ml.mladsdk.PermissionManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: sets up the ad SDK and the user center, then shows the login screen and hands
 * its result to the script side.
 */
public class AppActivity extends Cocos2dxActivity {

    private static final int LOGIN_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsHelper.InitAds(this);
        MyCenterHelper.InitMyCenter(this);
        startActivityForResult(new Intent(this, LocalLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LocalLoginActivity returns "resultSign" and "userResult".
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            AdsHelper.LoginCallback(data.getStringExtra("resultSign"), data.getStringExtra("userResult"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        AdsHelper.onDestroy();
        MyCenterHelper.onDestroy();
        super.onDestroy();
    }
}

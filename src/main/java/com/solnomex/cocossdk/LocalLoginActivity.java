/*
 * Full-screen login screen that starts an MLAdCenterSDK login from one of two buttons and returns
 * the outcome to whichever activity started it. Each button checks the is_check flag first, then
 * calls the SDK login with type 0 or type 1. On success, LoginCallback puts the sign and user JSON
 * into the result intent and finishes the activity.
 */
package com.solnomex.cocossdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.mladsdk.AdLoginListener;
import com.ml.mladsdk.MLADLoginParams;
import com.ml.mladsdk.MLAdCenterSDK;
import com.youmeng.fqzj.R;

public class LocalLoginActivity extends AppCompatActivity {

    private static String TAG = LocalLoginActivity.class.getName();

    private Button mLoginBtn = null;
    private Button mCheckedBtn = null;
    private Button mWechatLoginBtn = null;
    private ImageView ivChecked = null;

    /**
     * Gate for both login buttons: while false, a click shows a toast and starts no login.
     */
    private boolean is_check = true;
    private TextView mTvUserProtocal = null;
    private TextView mTvUserPrivacy = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.local_login);

        mLoginBtn = findViewById(R.id.btn_login);
        mCheckedBtn = findViewById(R.id.btn_checked);
        ivChecked = findViewById(R.id.iv_checked);

        mWechatLoginBtn = findViewById(R.id.btn_wechat_login);


        mTvUserProtocal = findViewById(R.id.tv_check_2);
        mTvUserPrivacy = findViewById(R.id.tv_check_4);

        initEvent();
    }

    /**
     * Wires the click and touch listeners; it must run after onCreate has found the views, or the
     * listener calls hit null fields.
     */
    private void initEvent() {

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_check) {
                    Toast.makeText(LocalLoginActivity.this, "请阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i(TAG, "一键登录");

                // Only success is handled. If no success callback arrives, the activity stays open
                // and sets no result.
                MLAdCenterSDK.login(0, new AdLoginListener() {
                    @Override
                    public void onSuccess(MLADLoginParams mladLoginParams) {
                        LoginCallback(mladLoginParams.getResultSign(), mladLoginParams.getUserResult());
                    }
                });
            }
        });


        mWechatLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_check) {
                    Toast.makeText(LocalLoginActivity.this, "请阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i(TAG, "微信登录");
                // Identical to the first button except for login type 1.
                MLAdCenterSDK.login(1, new AdLoginListener() {
                    @Override
                    public void onSuccess(MLADLoginParams mladLoginParams) {
                        LoginCallback(mladLoginParams.getResultSign(), mladLoginParams.getUserResult());
                    }
                });
            }
        });

        mTvUserProtocal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "用户协议");
                // Returning false leaves the touch unconsumed, so the view's normal click handling
                // still runs after the log.
                return false;
            }
        });

        mTvUserPrivacy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "用户隐私");
                return false;
            }
        });
    }

    /**
     * Returns RESULT_OK with extras "resultSign" and "userResult" to the caller and closes the
     * screen. If the user leaves before this runs, Android reports RESULT_CANCELED with no extras.
     */
    private void LoginCallback(String resultSign, String userResult) {

        Log.i(TAG, "LoginCallback resultSign:" + resultSign + " userResult:" + userResult);
        Intent intent = new Intent();
        intent.putExtra("resultSign", resultSign);
        intent.putExtra("userResult", userResult);
        LocalLoginActivity.this.setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

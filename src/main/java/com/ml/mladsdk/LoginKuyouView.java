package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.template.TemplateLauncher;

/**
 * Login floating bar. The WeChat button starts the auth request as a login (login type 0); the
 * answer comes back through MLADSDK's WeChat receiver, which removes this bar after the login.
 */
public class LoginKuyouView extends FrameLayout {
    private Activity activity;
    private AdViewRemoveClickListener removeListener;

    public LoginKuyouView(@NonNull Activity context) {
        super(context);
        this.activity = context;
        View rootView = View.inflate(context, R.layout.view_login_kuyou, this);
        rootView.findViewById(R.id.btn_wechat_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MLADSDK.getInstance().setLoginType(0);
                TemplateLauncher.launch(activity);
            }
        });
        rootView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemove();
                }
            }
        });
    }

    /**
     * 浮层移除
     */
    public void setRemoveClickListener(AdViewRemoveClickListener listener) {
        this.removeListener = listener;
    }
}

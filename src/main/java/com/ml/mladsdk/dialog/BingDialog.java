/*
 * Shows a dialog that binds a phone number. The user enters a number, asks the server for a
 * verification code, then submits the number and the code. Each button validates its input, builds
 * a signed query with ApiUtils and passes it to sendRequest. sendRequest runs the HTTP call on a
 * new thread and posts the outcome to the handler. The handler either starts a 60-second countdown
 * on the code button, or checks the signature on the bind response, decrypts it and reports to the
 * BindListener. Views are bound in the constructor, but click handlers are attached only in
 * onCreate.
 */
package com.ml.mladsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.listener.BindListener;
import com.ml.utils.ApiUtils;
import com.ml.utils.SignUtils;
import com.ml.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BingDialog extends Dialog {
    private EditText et_phone;
    private EditText et_code;
    private Button btn_submit;
    private Button btn_get_code;
    private ImageView iv_back;

    private String mPhoneNumber;
    private String mVerifyCode;
    private View rootView;
    /**
     * Held as a plain Context and used to inflate the layout, show toasts and convert dp to
     * pixels.
     */
    private Context mActivity;
    /**
     * Sets only the initial visibility of the back icon; setBackVis can change it later.
     */
    private boolean mCanClose = false;

    private BindListener mBindListener;

    public BingDialog(@NonNull Activity context, boolean canClose) {
        super(context, R.style.ChooseImageDialogTheme);
        mActivity = context;
        mCanClose = canClose;
        // init runs here, so setters such as setBackVis work before show. Because
        // setCancelable(false) blocks the back key and outside taps, the dialog closes only
        // through the back icon or a successful bind.
        init();
        setCancelable(false);
    }

    private void init() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_bind_phone, null);
        setContentView(rootView);
        iv_back = rootView.findViewById(R.id.iv_back);
        et_phone = rootView.findViewById(R.id.et_phone);
        et_code = rootView.findViewById(R.id.et_code);
        btn_submit = rootView.findViewById(R.id.btn_submit);
        btn_get_code = rootView.findViewById(R.id.btn_get_code);
        iv_back.setVisibility(mCanClose ? View.VISIBLE : View.GONE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is a fixed 335 dp converted to pixels for the device's density. Height follows the
        // content.
        params.width = DensityUtils.dipToPx(mActivity, 335);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Click handlers are attached here rather than in init, so they take effect only once the
        // dialog is created, which Dialog does on the first show().
        initListener();
    }

    private void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumber = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    Toast.makeText(mActivity, "请填写你的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only checks that the trimmed text is all digits. There is no length check, so
                // "123" passes.
                if (!mPhoneNumber.matches("[0-9]+")) {
                    Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> dataMap = new HashMap<String, String>();
                // The code request sends the number with a fixed "+86-" prefix, so "123" becomes
                // "+86-123". The bind request instead sends the bare number and a separate
                // phoneCode of "86".
                dataMap.put("sendTo", "+86-" + mPhoneNumber);
                dataMap.put("codeType", "Bind");
                // The third argument comes back as msg.what, which is how the handler tells the
                // code response apart from the bind response.
                sendRequest(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.SEND_VERIFYCODE),
                        Constant.GETCODE);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read again on submit. The number that gets bound is whatever the
                // field holds now, not necessarily the number the code was requested for.
                mPhoneNumber = et_phone.getText().toString().trim();
                mVerifyCode = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    Toast.makeText(mActivity, "请填写你的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mVerifyCode)) {
                    Toast.makeText(mActivity, "请填验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mPhoneNumber.matches("[0-9]+")) {
                    Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("phoneNumber", mPhoneNumber);
                dataMap.put("verifyCode", mVerifyCode);
                dataMap.put("phoneCode", "86");
                sendRequest(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.USER_BINDPHONE),
                        Constant.BINDPHONE);
            }
        });
    }

    /**
     * Runs the HTTP call off the calling thread and never touches views itself. Any exception
     * becomes a message with what 400 and a fixed bind-failure text, which the handler passes to
     * BindListener.onFail. This also happens for a failed code request.
     */
    private void sendRequest(final String url, final String post, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    String result = ApiUtils.requestHttp(url, post);
                    message.what = type;
                    message.obj = result;
                } catch (Exception e) {
                    message.what = 400;
                    message.obj = "绑定失败,请重试";
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what) {
                // countdown tick from the timer
                case 100:
                    // Shows the value before decrementing it. The first tick shows "60S" and the
                    // sixtieth shows "1S"; that tick brings second to 0, which stops the timer and
                    // restores the button.
                    btn_get_code.setText(second + "S");
                    second--;
                    if (second == 0) {
                        stopTimer();
                    }
                    break;
                // bind phone response
                case 11:
                    try {
                        String enc = null;
                        String sign = null;
                        String decodeEnc = null;
                        // The response carries an encrypted "enc" field and its "sign". The
                        // signature over the raw enc is checked with the SDK's public key before
                        // the decrypted text is parsed.
                        JSONObject rootObject = new JSONObject(result);
                        if (rootObject.has("enc")) {
                            enc = rootObject.getString("enc");
                            sign = rootObject.getString("sign");
                            decodeEnc = ApiUtils.decryptContent(enc);
                        }
                        boolean isVerify = SignUtils.verify(enc, sign, MLADSDK.getInstance().getPublicKey(), "utf-8");
                        if (!isVerify) {
                            if (mBindListener != null) {
                                mBindListener.onFail("验签失败");
                            }
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(decodeEnc);
                        int code = jsonObject.getInt("result");
                        // Any result other than 200 is reported with the code and message joined:
                        // result 500 with msg "x" gives "错误码：500x". The dialog stays open for
                        // another try.
                        if (code != 200) {
                            if (mBindListener != null) {
                                mBindListener.onFail("错误码：" + jsonObject.getInt("result") + jsonObject.getString("msg"));
                            }
                            return;
                        } else {
                            if (mBindListener != null) {
                                mBindListener.onSuccess();
                            }
                            // On success, the number and the fixed country code 86 are stored in
                            // the SDK singleton, and then the dialog closes.
                            MLADSDK.getInstance().setPhoneNumber(mPhoneNumber);
                            MLADSDK.getInstance().setPhoneCode("86");
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mBindListener != null) {
                            mBindListener.onFail("绑定失败，请重试");
                        }
                    }
                    break;
                // verification code response
                case 12:
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        String decodeEnc = null;
                        if (rootObject.has("enc")) {
                            String enc = rootObject.getString("enc");
                            decodeEnc = ApiUtils.decryptContent(enc);
                        }
                        JSONObject jsonObject = new JSONObject(decodeEnc);
                        int code = jsonObject.getInt("result");
                        // Success starts the countdown. Any other result shows the server's msg as
                        // a toast and leaves the button enabled.
                        if (code == 200) {
                            startTimer();
                        } else {
                            Toast.makeText(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Transport failures from either request end here. They go to the BindListener
                // rather than to a toast.
                case 400:
                    if (mBindListener != null) {
                        mBindListener.onFail(result);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by startTimer and stopTimer. A cancelled Timer or TimerTask cannot be scheduled
     * again, so stopTimer nulls both and the next startTimer builds fresh ones.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Seconds left in the countdown. The handler decrements it and stopTimer resets it to 60.
     */
    private int second = 60;

    private void startTimer() {
        // Disabling the button blocks further code requests while the countdown runs.
        btn_get_code.setEnabled(false);
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only posts what 100 to the handler
                    // instead of touching the button.
                    Message message = new Message();
                    message.what = 100;
                    message.obj = "121";
                    handler.sendMessage(message);
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            // The first tick fires at once, then one every 1000 ms.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    private void stopTimer() {
        btn_get_code.setEnabled(true);
        btn_get_code.setText("获取");
        second = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void setOnBindListener(BindListener bindListener) {
        mBindListener = bindListener;
    }

    /**
     * Overrides the visibility chosen by the constructor's canClose flag.
     */
    public void setBackVis(boolean vis) {
        iv_back.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * A public field that can also be set directly. When it is null, the back icon just dismisses.
     */
    public OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}

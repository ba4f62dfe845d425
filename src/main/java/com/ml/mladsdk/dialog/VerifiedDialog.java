/*
 * A non-cancelable real-name dialog: the user enters a full name and an ID number, which are sent
 * as a signed query. sendRequest performs the HTTP call on a new thread and posts the result to
 * the handler. The handler checks the response's signature, decrypts it and reports to the
 * UploadListener, with toasts along the way. The description names the app taken from MLADSDK, and
 * the back icon appears only when canClose is true. Views are bound in the constructor, but click
 * handlers are attached only in onCreate.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.listener.UploadListener;
import com.ml.utils.ApiUtils;
import com.ml.utils.SignUtils;
import com.ml.utils.DensityUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedDialog extends Dialog {

    private View rootView;
    private Context mActivity;
    private ImageView iv_back;
    private TextView tv_desc;
    private EditText et_name;
    private EditText et_id_card;
    private Button btn_submit;
    private String mFullName;
    private String mCardId;
    /**
     * Sets only the back icon's starting visibility; setBackVis can change it afterwards.
     */
    private boolean mCanClose = false;
    private UploadListener mUploadListener;

    public VerifiedDialog(@NonNull Activity context, boolean canClose) {
        super(context, R.style.ChooseImageDialogTheme);
        mActivity = context;
        mCanClose = canClose;
        // init runs here, so setBackVis and the listener setters can be used before show. With
        // setCancelable(false), the back key and outside taps do not dismiss the dialog.
        init();
        setCancelable(false);
    }

    private void init() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_verified, null);
        setContentView(rootView);
        iv_back = rootView.findViewById(R.id.iv_back);
        tv_desc = rootView.findViewById(R.id.tv_desc);
        et_name = rootView.findViewById(R.id.et_name);
        et_id_card = rootView.findViewById(R.id.et_id_card);
        btn_submit = rootView.findViewById(R.id.btn_submit);
        iv_back.setVisibility(mCanClose ? View.VISIBLE : View.GONE);
        // The app name is read once, at construction. Later changes in the SDK do not update this
        // text.
        String desc = "《" + MLADSDK.getInstance().getAppName() + "》接入未成年人防沉迷系统，在您认证通过前，您将无法登陆游戏，请尽快完善信息";
        tv_desc.setText(desc);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Fixed 335 dp width converted to pixels. Height follows the content.
        params.width = DensityUtils.dipToPx(mActivity, 335);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Click handlers are attached here, so they take effect only once the dialog is created on
        // first show().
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
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullName = et_name.getText().toString().trim();
                mCardId = et_id_card.getText().toString().trim();
                // Only emptiness is checked. Neither the name nor the ID number is format-checked
                // in this dialog.
                if (TextUtils.isEmpty(mFullName)) {
                    Toast.makeText(mActivity, "请填写你的姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mCardId)) {
                    Toast.makeText(mActivity, "请填写你身份信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("fullname", mFullName);
                dataMap.put("idCard", mCardId);
                // The third argument returns as msg.what and selects the case the handler runs.
                sendRequest(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.USER_REALNAME),
                        Constant.REALNAME);
            }
        });
    }

    /**
     * The HTTP call runs on a new thread. Any exception becomes what 400 with a fixed real-name
     * failure text, which the handler passes to UploadListener.onFail.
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
                    message.obj = "实名失败，请重试";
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
                // real-name verification response
                case 10:
                    try {
                        // The response must carry "enc" and "sign". The signature over the raw enc
                        // is checked with the SDK public key before the decrypted payload is
                        // parsed.
                        JSONObject rootObject = new JSONObject(result);
                        String enc = null;
                        String sign = null;
                        String decodeEnc = null;
                        if (rootObject.has("enc")) {
                            enc = rootObject.getString("enc");
                            sign = rootObject.getString("sign");
                            decodeEnc = ApiUtils.decryptContent(enc);
                            Log.i("TAG_AD", decodeEnc);
                        }
                        boolean isVerify = SignUtils.verify(enc, sign, MLADSDK.getInstance().getPublicKey(), "utf-8");
                        if (!isVerify) {
                            if (mUploadListener != null) {
                                mUploadListener.onFail("验签失败");
                            }
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(decodeEnc);
                        int code = jsonObject.getInt("result");
                        // A non-200 result is shown as a toast and also reported to the listener:
                        // result 500 with msg "x" gives "错误码：500x". The dialog stays open.
                        if (code != 200) {
                            Toast.makeText(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (mUploadListener != null) {
                                mUploadListener.onFail("错误码：" + jsonObject.getInt("result") + jsonObject.getString("msg"));
                            }
                        } else {
                            Toast.makeText(mActivity, "实名成功", Toast.LENGTH_SHORT).show();
                            if (mUploadListener != null) {
                                mUploadListener.onSuccess("实名成功");
                            }
                            // Only a 200 result closes the dialog.
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mUploadListener != null) {
                            mUploadListener.onFail("实名失败，请重试");
                        }
                    }
                    break;
                // Transport failures reach the listener without a toast, unlike server rejections.
                case 400:
                    if (mUploadListener != null) {
                        mUploadListener.onFail(result);
                    }
                    break;
            }
        }
    };

    /**
     * The listener gets onSuccess with a fixed success text, or onFail with a reason string.
     */
    public void setOnVerifiedListener(UploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    /**
     * Overrides the visibility chosen by the constructor's canClose flag.
     */
    public void setBackVis(boolean vis) {
        iv_back.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Public and optional. When it is null, the back icon only dismisses.
     */
    public OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}

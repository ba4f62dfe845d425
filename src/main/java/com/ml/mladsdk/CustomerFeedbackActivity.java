/*
 * Collects user feedback and sends it to the server. The fixed category list is shown through
 * FeedBackAdapter and read back on submit through each bean's isCheck(), and the checked names
 * plus the trimmed free text form one content string. postFeedback sends it as a signed query on a
 * worker thread and hands the raw response to messageHandler on the main thread. The handler
 * decrypts the enc field and either shows the server's message or, on result 200, confirms and
 * closes the screen.
 */
package com.ml.mladsdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ml.mladsdk.adapter.FeedBackAdapter;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.FeedBackBean;
import com.ml.utils.ApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFeedbackActivity extends AppCompatActivity {
    private ImageView backButton;
    private EditText contentInput;
    private Button submitButton;
    private RecyclerView recyclerView;
    private FeedBackAdapter feedbackAdapter;
    /**
     * The same list instance goes to the adapter, and submit reads isCheck() from these beans.
     */
    private List<FeedBackBean> feedbackItems = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // obj carries the raw response string set by postFeedback.
            String result = (String) msg.obj;
            String decodeEnc = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Without an enc field, decodeEnc stays null.
                if (jsonObject.has("enc")) {
                    String enc = jsonObject.getString("enc");
                    decodeEnc = ApiUtils.decryptContent(enc);
                    Log.i("TAG_AD", decodeEnc);
                }
            } catch (JSONException jsonEx) {
                // Unparseable response JSON ends handling without any message to the user.
                jsonEx.printStackTrace();
                return;
            }
            // Only messages tagged with the feedback code are interpreted; the decrypted payload
            // must hold result and, when that is not 200, msg.
            if (msg.what == Constant.FEEDBACKCODE) {
                try {
                    JSONObject jsonObject = new JSONObject(decodeEnc);
                    int code = jsonObject.getInt("result");
                    // On failure the screen stays open with its input, so the user can submit
                    // again.
                    if (code != 200) {
                        Toast.makeText(CustomerFeedbackActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CustomerFeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                        // Success closes the screen only after the toast is queued.
                        finish();
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_feedback);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        contentInput = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);
        recyclerView = findViewById(R.id.rcv_content);
        // Eight fixed categories; list order is both the display order and the order in which
        // names appear in the submitted content.
        feedbackItems.add(new FeedBackBean("游戏闪退"));
        feedbackItems.add(new FeedBackBean("卡顿"));
        feedbackItems.add(new FeedBackBean("界面加载慢"));
        feedbackItems.add(new FeedBackBean("无法进入游戏"));
        feedbackItems.add(new FeedBackBean("界面错位重叠"));
        feedbackItems.add(new FeedBackBean("黑屏白屏"));
        feedbackItems.add(new FeedBackBean("广告无法观看"));
        feedbackItems.add(new FeedBackBean("其他异常"));
        feedbackAdapter = new FeedBackAdapter(this, feedbackItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(feedbackAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: checking 卡顿 and 黑屏白屏 and typing abc gives 卡顿\n黑屏白屏\nabc, one
                // name per line followed by the text.
                String content = "";
                for (FeedBackBean feedBackBean : feedbackItems) {
                    if (feedBackBean.isCheck()) {
                        content += feedBackBean.getName() + "\n";
                    }
                }
                // At least one category is required, and it is checked before the text, so a
                // missing category is reported first.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(CustomerFeedbackActivity.this, "请选择反馈选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimmed, so text made only of spaces counts as empty.
                String feedText = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(feedText)) {
                    Toast.makeText(CustomerFeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                content += feedText;
                // The whole content is shown to the user before the request is sent.
                Toast.makeText(CustomerFeedbackActivity.this, "反馈内容:" + content, Toast.LENGTH_SHORT).show();
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("content", content);
                // content is the only entry; buildSignedQuery turns it, with the AD_FEEDBACK
                // constant, into the body for the base server URL, and FEEDBACKCODE tags the reply
                // for the handler.
                postFeedback(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.AD_FEEDBACK), Constant.FEEDBACKCODE);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            //设置状态栏的颜色
            window.setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }


    private void postFeedback(String url, String post, final int type) {
        // Network calls must stay off the main thread on Android, so the request runs on a new
        // thread and only the result crosses back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiUtils.requestHttp(url, post);
                    // what carries the request type, so the handler can tell replies apart.
                    Message message = new Message();
                    message.what = type;
                    message.obj = result;
                    messageHandler.sendMessage(message);
                } catch (Exception ex) {
                    // Any exception, including a network failure, shows a failure toast, which
                    // must be posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CustomerFeedbackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    ex.printStackTrace();
                }
            }
        }).start();
    }
}

/*
 * A WebView page that loads the "url" intent extra, shows the page title in the header, and lets
 * the page close itself through a JavaScript prompt. The "canClose" extra, which defaults to true,
 * decides whether the back arrow is shown and whether the back key works. A page calls prompt with
 * a JSON message. onJsPrompt passes it to handleJsPrompt, which reads "method" and hands it to
 * invokeJsMethod, where "Close" finishes the activity.
 */
package com.ml.mladsdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;

public class TextActivity extends AppCompatActivity {
    private WebView webView;
    private TextView titleView;
    /**
     * When false, the back arrow is hidden and the back key is swallowed, so only a "Close"
     * message from the page ends the activity.
     */
    private boolean canClose;
    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web);
        canClose = getIntent().getBooleanExtra("canClose", true);
        if (canClose) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
        initWebView();
        loadPageUrl();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!canClose) {
                // Consumes both the down and the up event of the back key, so the activity never
                // reaches its default back handling.
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        try {
            // These setters exist from API 16. The guard skips them on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("webView", errorCode + ":" + description + " >> " + failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Returning true in every case stops WebView from showing its own prompt dialog.
                // The page receives the reply, which is null unless a method returns a value.
                try {
                    String promptReply = handleJsPrompt(webView, message);
                    Log.i("TAG", "onJsPrompt result:" + promptReply);
                    result.confirm(promptReply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("webView", title + ":");
                // An empty title leaves the previous header text in place.
                if (!title.equals("")) {
                    titleView.setText(title);
                }
            }
        });
    }

    private void loadPageUrl() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * A message that is not a JSON object, or that has no "method" key, gives null. For example,
     * {"method":"Close"} finishes the activity and returns null.
     */
    public String handleJsPrompt(WebView webView, String message) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("method")) {
                String method = jsonObject.optString("method");
                result = invokeJsMethod(webView, method, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String invokeJsMethod(WebView webView, String method, JSONObject jsonObject) {
        // Any other method name does nothing.
        if ("Close".equals(method)) {
            finish();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists from API 21. Running it in onStart applies the theme color
        // again each time the activity becomes visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }
}

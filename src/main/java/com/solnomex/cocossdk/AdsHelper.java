/*
 * Static bridge between a Cocos2d-x game and MLAdCenterSDK for showing, reloading and closing ads
 * and for user login. InitAds must run first: it stores the activity that later calls use for the
 * screen size and for thread hops, and onDestroy clears it again. Ad rectangles arrive in a
 * 750x1334 design space and are converted to screen pixels. SDK view work is posted to the UI
 * thread, and results go back to script by evaluating cc.* functions on the GL thread. Calls share
 * static state: the last ShowAd event id, the login profile fields and the shared user id and
 * source.
 */
package com.solnomex.cocossdk;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.ml.mladsdk.AdInitListener;
import com.ml.mladsdk.AdLoginListener;
import com.ml.mladsdk.AdSdkListener;
import com.ml.mladsdk.MLADLoginParams;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.config.Position;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsHelper {

    /**
     * Set by InitAds and cleared by onDestroy. Methods that test it do nothing while it is null,
     * but CloseAd(int...), ReloadInterstitialAdViewAd and ShowAd dereference it directly, so
     * InitAds must run before them.
     */
    private static Cocos2dxActivity mActivity = null;
    private static String TAG = AdsHelper.class.getName();
    /**
     * Event id of the latest ShowAd. AndoridInvokeJs reads it when its runnable runs, so a second
     * ShowAd before the first ad's callbacks changes the id those callbacks report.
     */
    private static int m_event_id = 0;

    /**
     * Profile fields filled by LoginCallback from the login JSON. Only keys that are present
     * overwrite them, so a missing key keeps the value from an earlier login.
     */
    public static int appId = 0;
    public static String userId;
    public static String nickName;
    public static String avatar;
    public static String userName;
    public static String userCode;

    /**
     * Passed as the third and fourth arguments of cc.LoginCallback; empty by default and after
     * onDestroy.
     */
    private static String shared_user_id = "";
    private static String shared_source = "";

    /**
     * Nulling the activity turns every guarded bridge call into a no-op; profile fields and
     * m_event_id are left as they are.
     */
    public static void onDestroy(){
        mActivity = null;
        MLAdCenterSDK.init(null, null);
        shared_user_id = "";
        shared_source = "";
    }

    public static void InitAds(Cocos2dxActivity activity){
        mActivity = activity;
        Log.i(TAG, "InitAds");
        MLAdCenterSDK.init(activity, new AdInitListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "初始化成功!");
            }
        });
    }

    public static void Log(String id, String content){
        Log.i(TAG, "只是打印一下日志 id:" + id + " content:" + content);
    }

    /**
     * Same login type 0 as Login. Only the success callback is handled, and it hands the sign and
     * user JSON to LoginCallback.
     */
    public static void OneKeyLogin(){
        MLAdCenterSDK.login(0, new AdLoginListener() {
            @Override
            public void onSuccess(MLADLoginParams mladLoginParams) {
                LoginCallback(mladLoginParams.getResultSign(), mladLoginParams.getUserResult());
            }
        });
    }

    public static void Login(){
        Log.i(TAG, "Login...");
        MLAdCenterSDK.login(0, new AdLoginListener() {
            @Override
            public void onSuccess(MLADLoginParams mladLoginParams) {
                Log.i(TAG, "登录成功");
                LoginCallback(mladLoginParams.getResultSign(), mladLoginParams.getUserResult());
            }
        });
    }

    // Coordinates arrive in a 750x1334 design space and are scaled to the real screen.
    public static boolean CloseAd(int x, int y, int width, int height){
        Log.i(TAG, "CloseAd:" + x + " y:" + y + " width:" + width + " height:" + height);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Width scales by screen width / 750 and height keeps the requested aspect ratio, so width
        // must be nonzero. On a 1080x1920 screen, width 600 and height 100 give 600*1080/750 = 864
        // and 864*100/600 = 144.
        int new_width = width * screenSize.x / 750;
        int new_height = new_width * height / width;

        int new_x = x;
        int new_y = y;
        // An x of 0 means centre horizontally (with 864 wide on 1080: 540 - 432 = 108); any other
        // x is passed through unscaled.
        if(x == 0){
            new_x = screenSize.x / 2 - new_width / 2;
        }

        // A negative y is a distance up from the bottom edge, a positive y is scaled from the top,
        // and 0 stays 0. On a 1920-high screen, y = -200 gives offset 200*1920/1334 = 287 and
        // new_y 1633, and y = 300 gives 431.
        if(y < 0){
            int offset = -y * screenSize.y / 1334;
            new_y = screenSize.y - offset;
        }
        else if(y > 0){
            new_y = y * screenSize.y / 1334;
        }

        final int n_x = new_x;
        final int n_y = new_y;
        final int n_w = new_width;
        final int n_h = new_height;

        // The close is posted to the UI thread, and the method returns true at once, whatever the
        // SDK does.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "CloseAd n_x:" + n_x + " n_y:" + n_y + " n_w:" + n_w + " n_h:" + n_h);
                MLAdCenterSDK.closeAd(new Position(n_x, n_y, n_w, n_h));
            }
        });

        return true;
    }

    /**
     * The listener here only logs; unlike ShowAd, nothing is reported back to script.
     */
    public static void ShowInterstitialAd(String adName){
        Log.i(TAG, "ShowInterstitialAd adName:" + adName);

        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "ShowInterstitialAd ...");
                    MLAdCenterSDK.showInterstitialAd(adName, new AdSdkListener() {
                        @Override
                        public void onADShow() {
                            Log.i(TAG, "ShowInterstitialAd onADShow");
                        }

                        @Override
                        public void onADClick() {
                            Log.i(TAG, "ShowInterstitialAd onADClick");
                        }

                        @Override
                        public void onADClose() {
                            Log.i(TAG, "ShowInterstitialAd onADClose");
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i(TAG, "ShowInterstitialAd onVideoComplete");
                        }

                        @Override
                        public void onADError() {
                            Log.i(TAG, "ShowInterstitialAd onADError");
                        }
                    });
                }
            });
        }
    }

    /**
     * Converts the rectangle exactly as CloseAd does, but calls the SDK on the calling thread
     * rather than posting to the UI thread.
     */
    public static void ReloadInterstitialAdViewAd(String spaceName, int x, int y, int width, int height){
        Log.i(TAG, "ReloadInterstitialAdViewAd spaceName:" + spaceName + " x:" + x + " y:" + y + " width:" + width + " height:" + height);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        int new_width = width * screenSize.x / 750;
        int new_height = new_width * height / width;


        int new_x = x;
        int new_y = y;
        if (x == 0) {
            new_x = screenSize.x / 2 - new_width / 2;
        }

        if (y < 0) {
            int offset = -y * screenSize.y / 1334;
            new_y = screenSize.y - offset;
        } else if (y > 0) {
            new_y = y * screenSize.y / 1334;
        }

        MLAdCenterSDK.reloadInterstitialAdViewAd(spaceName, new Position(new_x, new_y, new_width, new_height));
    }

    /**
     * Posted to the UI thread only when an activity is set; otherwise only the log line runs.
     */
    public static void CloseInterstitialAd(String adName){
        Log.i(TAG, "CloseInterstitialAd adName:" + adName);

        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MLAdCenterSDK.closeInterstitialAd(adName);
                }
            });
        }
    }

    /**
     * Closes by ad name instead of by rectangle. It returns true even when no activity is set and
     * nothing is posted.
     */
    public static boolean CloseAd(String adName){
        Log.i(TAG, "CloseAd adName" + adName);

        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "CloseAd mAdName:" + adName);
                    MLAdCenterSDK.closeAd(adName);
                }
            });
        }

        return true;
    }

    public static boolean ShowAd(String event_id, String spaceName, int x, int y, int width, int height){
        Log.i(TAG, "ShowAd event_id:" + event_id + " spaceName:" + spaceName + " x:" + x + " y:" + y + " width:" + width + " height:" + height);

        // Integer.valueOf throws NumberFormatException for a non-numeric id, before any geometry
        // or ad call.
        m_event_id = Integer.valueOf(event_id);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int new_width = width * screenSize.x / 750;
        int new_height = new_width * height / width;

        int new_x = x;
        int new_y = y;
        if(x == 0){
            new_x = screenSize.x / 2 - new_width / 2;
        }

        if(y < 0){
            int offset = -y * screenSize.y / 1334;
            new_y = screenSize.y - offset;
        }
        else if(y > 0){
            new_y = y * screenSize.y / 1334;
        }

        Log.i(TAG, "screen_width = " + screenSize.x + ",screen_height = " + screenSize.y);
        Log.i(TAG, "new_x:" + new_x + " new_y:" + new_y + " new_width:" + new_width + " new_height:" + new_height);

        // Each SDK event is forwarded to script by its name through AndoridInvokeJs, tagged with
        // the stored event id. The SDK is called on the calling thread.
        MLAdCenterSDK.showAd(spaceName, new Position(new_x, new_y, new_width, new_height), new AdSdkListener() {
            @Override
            public void onADShow() {
                AndoridInvokeJs("onADShow");
            }

            @Override
            public void onADClick() {
                AndoridInvokeJs("onADClick");
            }

            @Override
            public void onADClose() {
                AndoridInvokeJs("onADClose");
            }

            @Override
            public void onVideoComplete() {
                AndoridInvokeJs("onVideoComplete");
            }

            @Override
            public void onADError() {
                AndoridInvokeJs("onADError");
            }
        });

        return true;
    }

    public static void AndoridInvokeJs(String result){
        // Event id 1 gets no script callbacks at all; every other id is reported if an activity is
        // set.
        if(m_event_id != 1){
            if(mActivity != null){
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "AndoridInvokeJs  m_result:" + result + " event_id:" + m_event_id);
                        // Produces, for example, cc.AdCallback("3","onADClose"), with the id and
                        // the event name as string arguments.
                        Cocos2dxJavascriptJavaBridge.evalString("cc.AdCallback(\"" + m_event_id+ "\",\"" + result + "\")");
                    }
                });
            }
        }
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(String value){
        if(value == null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Stores profile fields from the user JSON, then calls cc.LoginCallback(sign, result,
     * sharedUserId, sharedSource) on the GL thread with every argument escaped.
     */
    public static void LoginCallback(String sign, String result){

        try {
            JSONObject jsonObject = new JSONObject(result);

            if(jsonObject.has("userId")){
               userId = jsonObject.getString("userId");
            }

            if (jsonObject.has("appId")) {
                appId = jsonObject.getInt("appId");
            }

            if (jsonObject.has("avatar")) {
                avatar = jsonObject.getString("avatar");
            }

            if (jsonObject.has("nickName")) {
                nickName = jsonObject.getString("nickName");
            }

            if (jsonObject.has("userName")) {
                userName = jsonObject.getString("userName");
            }

            if (jsonObject.has("userCode")) {
                userCode = jsonObject.getString("userCode");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        final String m_result = escapeJs(result);
        final String m_sign = escapeJs(sign);
        if(mActivity != null){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "LoginCallback  m_result:" + m_result + " sign:" + m_sign + " shared_user_id:" + shared_user_id + " shared_source:" + shared_source);
                    // The shared user id and source are read when the runnable runs on the GL
                    // thread, so setters called before then still take effect.
                    Cocos2dxJavascriptJavaBridge.evalString("cc.LoginCallback(\"" + m_sign + "\",\"" + m_result + "\",\"" + escapeJs(shared_user_id) + "\",\"" + escapeJs(shared_source) + "\")");
                }
            });
        }
    }

    /**
     * Stores the value sent as the third argument of cc.LoginCallback on later logins.
     */
    public static void SetSharedUserId(String userId){
        shared_user_id = userId;
    }

    public static void SetSharedSource(String source){
        shared_source = source;
    }

    /**
     * Calls cc.PingTuReceiveGift with the escaped source on the GL thread; it does nothing without
     * an activity.
     */
    public static void PingTuShareCallback(String source){
        if(mActivity != null){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "PingTuShareCallback  source:" + source);
                    Cocos2dxJavascriptJavaBridge.evalString("cc.PingTuReceiveGift(\"" + escapeJs(source) + "\")");
                }
            });
        }
    }

    /**
     * Asks script to run cc.switchLogin() with no arguments; it does nothing without an activity.
     */
    public static void switchLogin(){
        Log.i(TAG, "switchLogin");
        if(mActivity != null){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.switchLogin()");
                }
            });
        }
    }
}

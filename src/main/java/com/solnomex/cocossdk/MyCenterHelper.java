/*
 * Connects a Cocos2d-x JavaScript game to an ad and user-center SDK through static methods that
 * mostly take JSON strings. Those strings are parsed into SDK parameter objects to open the
 * user-center and withdrawal screens, to broadcast coin and balance values locally, to share a
 * composed invite image, and to bind an invite code or a WeChat account. Results go back to the
 * script by evaluating cc.* calls on the GL thread. InitMyCenter must run first to store the
 * activity that nearly every method uses, and onDestroy clears it. ShowWithdraw only works after
 * ShowMyCenter has stored its parameters.
 */
package com.solnomex.cocossdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.MLShareParams;
import com.ml.mladsdk.MLWithdrawalParams;
import com.ml.mladsdk.R;
import com.ml.mladsdk.WithdrawalActivity;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.CurrentCoinDict;
import com.ml.mladsdk.config.CurrentMoneyDict;
import com.ml.mladsdk.config.DataBean;
import com.ml.mladsdk.listener.AdShareListener;
import com.ml.mladsdk.listener.BindInvitationListener;
import com.ml.mladsdk.listener.BindListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so its state lives in the two static fields for as long as the process
 * runs.
 */
public class MyCenterHelper {

    private static String TAG = MyCenterHelper.class.getName();
    /**
     * Set by InitMyCenter and cleared by onDestroy; RefreshMyCenterData, ShareToFriend(String) and
     * the share toasts use it without a null check, so they need InitMyCenter to have run.
     */
    private static Cocos2dxActivity mActivity = null;
    // The data of the last ShowMyCenter, which ShowWithdraw opens the withdrawal screen with.
    private static MLWithdrawalParams mWithdrawalParams = null;

    /**
     * After this, every callback that checks mActivity silently skips its call into the script.
     */
    public static void onDestroy() {
        mActivity = null;
    }

    public static void InitMyCenter(Cocos2dxActivity activity) {
        mActivity = activity;
        Log.i(TAG, "InitMyCenter");
    }

    /**
     * Restarts the app by scheduling the package's launch intent one second ahead with
     * AlarmManager and then killing the process; nothing happens while mActivity is null.
     */
    public static void RebootApplication() {
        Log.i(TAG, "RebootApplication..");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "RebootApplication..");
                    Intent intent = mActivity.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                    PendingIntent restartIntent = PendingIntent.getActivity(mActivity.getApplicationContext(),
                            0, intent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) mActivity.getSystemService(mActivity.ALARM_SERVICE);
                    // The alarm has to be set before System.exit, because the exit ends this
                    // process and the alarm is what relaunches it.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, restartIntent); // 1秒钟后重启应用
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Posts to the GL thread because the script engine that evalString drives runs there.
     */
    public static void GetMyCenterData() {
        Log.i(TAG, "GetMyCenterData 获取最新道具数量");
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.RefreshRoldData()");
                }
            });
        }
    }

    /**
     * Relays num and balance from the JSON as a local broadcast with action
     * Constant.RECEIVE_ACTION; a missing key becomes an empty string, so {"num":"5"} sends num "5"
     * and balance "". Invalid JSON is logged and nothing is sent.
     */
    public static void RefreshMyCenterData(String json) {
        //刷新钱和金币
        Log.i(TAG, "RefreshMyCenterData json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            Intent intent = new Intent();
            intent.setAction(Constant.RECEIVE_ACTION);
            // getString also turns a number into text, so "num":12 is sent as "12".
            if (jsonObject.has("num"))
                intent.putExtra("num", jsonObject.getString("num"));
            else
                intent.putExtra("num", "");
            if (jsonObject.has("balance"))
                intent.putExtra("balance", jsonObject.getString("balance"));
            else
                intent.putExtra("balance", "");
            // name and reason are always sent empty from this path.
            intent.putExtra("name", "");
            intent.putExtra("reason", "");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Requires adName, the dataBean array, coinName, coinAmount, moneyName and moneyAmount; the
     * key withdrawalInstractions is optional and spelled exactly so. A missing required key throws
     * JSONException, which is logged, and then no screen opens and mWithdrawalParams keeps its
     * earlier value.
     */
    public static void ShowMyCenter(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            MLWithdrawalParams mlWithdrawalParams = new MLWithdrawalParams();
            mlWithdrawalParams.setAdName(jsonObject.getString("adName"));
            if( jsonObject.has("withdrawalInstractions"))
                mlWithdrawalParams.setWithdrawalInstructions(jsonObject.getString("withdrawalInstractions"));

            List<DataBean> dataBeanList = new ArrayList<DataBean>();
            JSONArray jsonArr = jsonObject.getJSONArray("dataBean");
            // Each entry needs amount, cashId, name, desc and mark; one missing field in any entry
            // aborts the whole call.
            for(int i=0; i < jsonArr.length(); i++) {
                JSONObject jo = jsonArr.getJSONObject(i);

                DataBean bean = new DataBean();
                bean.setAmount(jo.getString("amount"));
                bean.setCashId(jo.getString("cashId"));
                bean.setName(jo.getString("name"));
                bean.setDesc(jo.getString("desc"));
                bean.setMark(jo.getString("mark"));
                dataBeanList.add(bean);
            }

            mlWithdrawalParams.setCashoutList(dataBeanList);
            CurrentCoinDict coinDict = new CurrentCoinDict();//当前金币
            coinDict.setCoinName(jsonObject.getString("coinName"));
            coinDict.setCoinAmount(jsonObject.getString("coinAmount"));
            mlWithdrawalParams.setCurrentCoinDict(coinDict);

            CurrentMoneyDict moneyDict = new CurrentMoneyDict();//当前余额
            moneyDict.setMoneyName(jsonObject.getString("moneyName"));
            moneyDict.setMoneyAmount(jsonObject.getString("moneyAmount"));
            mlWithdrawalParams.setCurrentMoneyDict(moneyDict);
            // Stored before the screen is shown, so ShowWithdraw reuses exactly what was
            // displayed.
            mWithdrawalParams = mlWithdrawalParams;
            MLAdCenterSDK.showUserCenterWithUserInfo(mlWithdrawalParams);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void ShowWithdraw() {
        // Does nothing before a ShowMyCenter has given the data.
        if (mActivity != null && mWithdrawalParams != null) {
            Intent intent = new Intent(mActivity, WithdrawalActivity.class);
            // putExtra only accepts this object because MLWithdrawalParams is Parcelable or
            // Serializable.
            intent.putExtra("data", mWithdrawalParams);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Sends the share through shareToWechat with the constant 3. Success or failure shows a toast
     * on mActivity and reports "1" or "0" to the script through ShareCallback.
     */
    public static void ShareToFriend(int type, String title, String content, Bitmap thumb, Bitmap pic) {
        Log.i(TAG, "ShareToFriend...");

        MLShareParams mlShareParams = new MLShareParams();
        mlShareParams.setTitle(title);//分享的标题
        mlShareParams.setContent(content);//分享的内容
        mlShareParams.setThumb(thumb);//分享的缩略图
        mlShareParams.setPic(pic);//分享的大图

        MLAdCenterSDK.shareToWechat(3, mlShareParams, new AdShareListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "ShareToFriend...onSuccess ");
                Toast.makeText(mActivity, "赠送成功", Toast.LENGTH_SHORT).show();
                ShareCallback("1");
            }

            @Override
            public void onFail() {
                Log.i(TAG, "ShareToFriend...onFail");
                Toast.makeText(mActivity, "赠送失败", Toast.LENGTH_SHORT).show();
                ShareCallback("0");
            }
        });
    }

    /**
     * share_type, title, content and qrcode are required, or the JSONException is printed and
     * nothing is shared. pid_count defaults to "1" and count defaults to 1, and the default head
     * and invite images are decoded from resources first.
     */
    public static void ShareToFriend(String json_str) {
        //分享 JSON {"share_type":0,"title":"标题","content":"内容","qrcode":"二维码字符串","count":1,"pid_count":1000}
        try {
            JSONObject jsonObject = new JSONObject(json_str);

            Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_default_head); //默认头像
            Bitmap pic = BitmapFactory.decodeResource(mActivity.getResources(), com.youmeng.fqzj.R.drawable.pintu_invite); //拼图大图

            //分享的参数
            int type = jsonObject.getInt("share_type");
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            String qrcode = jsonObject.getString("qrcode");

            // Read as a string, so "pid_count":1000 becomes "1000" for the text drawn onto the
            // image.
            String sharedPintu = "1";
            if (jsonObject.has("pid_count")) {
                sharedPintu = jsonObject.getString("pid_count");
            }

            int share_count = 1;
            if (jsonObject.has("count")) {
                share_count = jsonObject.getInt("count");
            }

            // With an avatar URL, the avatar is downloaded and used as the thumbnail. A malformed
            // URL, an I/O error or content that is no image falls back to the default head image,
            // so a share is still attempted.
            URL fileUrl = null;
            if (AdsHelper.avatar != null) {
                Log.i(TAG, "avatar"+ AdsHelper.avatar);

                try {
                    fileUrl = new URL(AdsHelper.avatar);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Returns right after this fallback share, so only one share is made.
                    ShareBitmap(pic, thumb, qrcode, type, title, content, share_count, sharedPintu, "赠送拼图");
                    return;
                }

                try {
                    // The download blocks the calling thread until it completes or throws.
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for content that is not an image, and the next
                    // line catches that case.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    ShareBitmap(pic, bitmap != null ? bitmap : thumb, qrcode, type, title, content, share_count, sharedPintu, "赠送拼图");
                } catch (IOException e) {
                    e.printStackTrace();
                    ShareBitmap(pic, thumb, qrcode, type, title, content, share_count, sharedPintu, "赠送拼图");
                }
            }
            else  {
                ShareBitmap(pic, thumb, qrcode, type, title, content, share_count, sharedPintu, "赠送拼图");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the overlay sizes from a 750x1334 design to the real width and height of pic. For a
     * 1500x2668 pic, the QR code is 1500*175/750 = 350 px square and the avatar is 260x260.
     * Multiplying before dividing keeps the integer results exact for widths that are multiples of
     * 750.
     */
    public static void ShareBitmap(Bitmap pic, Bitmap thumb, String qrcode, int type, String title, String content, int count, String shared_pintu, String shared_content) {
        Log.i(TAG, "ShareBitmap");

        int srcWidth = pic.getWidth();
        int srcHeight = pic.getHeight();

        int qrWidth = srcWidth * 175/750;
        int qrHeight = qrWidth;
        // Error-correction level "H" and margin "0" are passed through to QRCodeUtil as given.
        Bitmap qrcode_bitmap = QRCodeUtil.createQRCodeBitmap(qrcode, qrWidth, qrHeight, "UTF-8", "H", "0", Color.BLACK, Color.WHITE);

        thumb = imageScale(thumb, srcWidth*130/750, srcHeight*130/1334);

        // Prefers nickName, then userName, and otherwise draws an empty name.
        String username = "";
        if (AdsHelper.nickName != null) {
            username = AdsHelper.nickName;
        } else if (AdsHelper.userName != null) {
            username = AdsHelper.userName;
        }

        pic = QRCodeUtil.CompositeBitmap(pic, qrcode_bitmap, thumb, username, count, shared_pintu, shared_content);

        // The thumbnail sent is the scaled avatar, and the picture is the composed image.
        ShareToFriend(type, title, content, thumb, pic);
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 100x50 scaled to 130x130 uses
     * factors 1.3 and 2.6. The true argument enables bilinear filtering.
     */
    public static Bitmap imageScale(Bitmap bitmap,int dst_w,int dst_h){
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = (float)dst_w / src_w;
        float scale_h = (float)dst_h / src_h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w,scale_h);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h,
                matrix, true);
    }

    /**
     * code is required and source is optional, since optString gives "" when it is absent. The
     * userId from success is not used, and the script only receives "1","ok" or "0" with the
     * failure message.
     */
    public static void BindInviteCode(String json) {
        //绑定邀请码 JSON {"code":"邀请码","source":"来源"}
        Log.i(TAG, "BindInviteCode json:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> params = new HashMap<>();
            params.put("code", jsonObject.getString("code"));
            params.put("source", jsonObject.optString("source"));
            MLADSDK.getInstance().bindInvitation(params, new BindInvitationListener() {
                @Override
                public void onSuccess(String userId) {
                    BindInviteCodeCallback("1", "ok");
                }

                @Override
                public void onFail(String message) {
                    BindInviteCodeCallback("0", message);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null)
            return null;
        // Backslashes are escaped first so that the backslashes added by the later replacements
        // are not doubled again; for example, a"b becomes a\"b. A null input stays null and
        // reaches the script as the text null.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Calls cc.ShareCallback("1") or ("0") on the GL thread, and is skipped once onDestroy has
     * cleared mActivity.
     */
    public static void ShareCallback(final String result) {
        Log.i(TAG, "ShareCallback...");
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "ShareCallback  m_result:" + result);
                    Cocos2dxJavascriptJavaBridge.evalString("cc.ShareCallback( \"" + escapeJs(result) + "\")");
                }
            });
        }
    }

    /**
     * Passes both values escaped, so a failure message that contains quotes or line breaks cannot
     * break the evaluated script string.
     */
    public static void BindInviteCodeCallback(final String result, final String msg) {

        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "BindInviteCodeCallback  m_result:" + result + " m_msg:" + msg);
                    Cocos2dxJavascriptJavaBridge.evalString("cc.BindInviteCodeCallback( \"" + escapeJs(result) + "\",\"" + escapeJs(msg) + "\")");
                }
            });
        }
    }

    /**
     * Reports "1","ok" on success or "0" with the SDK's message through BindWechatCallback.
     */
    public static void BindWechat() {
        MLAdCenterSDK.bindWechat(new BindListener() {
            @Override
            public void onSuccess() {
                BindWechatCallback("1", "ok");
            }

            @Override
            public void onFail(String msg) {
                BindWechatCallback("0", msg);
            }
        });
    }

    /**
     * Same GL-thread posting and escaping as BindInviteCodeCallback, but calls
     * cc.BindWechatCallback.
     */
    public static void BindWechatCallback(final String result, final String msg) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "BindWechatCallback  m_result:" + result + " m_msg:" + msg);

                    Cocos2dxJavascriptJavaBridge.evalString("cc.BindWechatCallback( \"" + escapeJs(result) + "\",\"" + escapeJs(msg) + "\")");
                }
            });
        }
    }

}

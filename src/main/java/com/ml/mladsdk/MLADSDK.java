/*
 * Runs one shared client, reached through getInstance, that posts signed queries to an ad and
 * account server on background threads and routes each reply through one Handler by a numeric type
 * code. Public calls store the caller's listener in a field and return; the matching Handler
 * branch later verifies, decrypts and parses the reply, then calls that listener or shows a
 * dialog. init2 must run first, since its reply fills initParams and channelAppIds, which login
 * and ad display check. Login and refresh replies fill userParams, read by withdrawal, sharing and
 * the profile accessors. Ads attach as views to the Activity's decor view.
 */
package com.ml.mladsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.AdVideoView;
import com.ml.mladsdk.config.ChannelBean;
import com.ml.mladsdk.config.ConfigBean;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.MLADDataBean;
import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.mladsdk.dialog.VerifiedDialog;
import com.ml.mladsdk.listener.AdShareListener;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.mladsdk.listener.AutoLoginListener;
import com.ml.mladsdk.listener.BindInvitationListener;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.UploadFeedBackListener;
import com.ml.mladsdk.listener.UploadListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;
import com.ml.template.ShareHelper;
import com.ml.template.TemplateLauncher;
import com.ml.utils.ApiUtils;
import com.ml.utils.ConfigStore;
import com.ml.utils.CryptoUtils;
import com.ml.utils.FileUtils;
import com.ml.utils.PhoneIUtils;
import com.ml.utils.PropertiesUtils;
import com.ml.utils.SignUtils;
import com.report.mladsdk.MLAdReportSDK;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLADSDK {

    /**
     * Created lazily by getInstance on its first call and then reused, so every caller shares the
     * same listeners, activity and parsed server state held in the fields below.
     */
    private static MLADSDK instance;
    private InitParams initParams;
    private MLUserParams userParams;
    /**
     * Filled only by the initialization reply, one entry per ad platform whose AppId the server
     * returned. It stays null until that reply is parsed, and both ad branches of the handler
     * return early while it is null, so ad replies that arrive before initialization are dropped.
     */
    private Map<String,String> channelAppIds;
    private Activity activity;
    private AdInitListener initListener;
    /**
     * Maps a space name to the listener passed to showSpaceAd; the ad reply branch looks it up by
     * the spaceName the server echoes back. An entry is only replaced when a non-null listener is
     * passed, so an older listener stays in place otherwise.
     */
    private Map<String,AdSdkListener> spaceListeners = new HashMap<>();
    /**
     * Maps a space name to the screen position for its interstitial. Both interstitial paths in
     * the handler require an entry here, so an interstitial reply for a space with no stored
     * position is not shown.
     */
    private Map<String, Position> spacePositions = new HashMap<>();

    //登录回调
    private AdLoginListener loginListener;
    /**
     * Second login callback, set by loginWithDefault, loginWithTemplate and loginWithLoginView.
     * Login and refresh replies notify it in addition to loginListener, and neither field is
     * cleared after a result, so a listener stored by an earlier call also hears later results.
     */
    private AdLoginListener thirdLoginListener;

    //绑定回调
    private BindListener bindListener;

    //提现回调
    private WithdrawalCallBackListener withdrawalListener;

    //邀请注册回调
    private BindInvitationListener bindInvitationListener;

    //插屏
    private InterstitialAdView interstitialAdView;
    //重播插屏
    private HashMap<String,InterstitialReAdView> interstitialReAdViews = new HashMap<>();
    //登录浮层
    private LoginKuyouView loginView;

    //静默登录
    private AutoLoginListener autoLoginListener;

    //分享
    private AdShareListener shareListener;

    /**
     * Read by the WeChat broadcast receiver: 0 sends the incoming auth code to loginWithChannel, 1
     * sends it to bindWithChannel when externalBind is also set. loginWithTemplate sets it to 0;
     * bindAccount and the withdraw bind prompt set it to 1.
     */
    private int loginType = 0;//0 默认匿名登录或者游客登录 1第三方登录

    //原生接入类型
    private int nativeType = 0;// 0 默认接入 1原生接入

    /**
     * Three separate callbacks so that upload types 0, 1 and 2 can be in flight together; each
     * handler branch (real name, phone bind, verify code) reads only its own field.
     */
    private UploadListener realnameListener;
    private UploadListener phoneListener;
    private UploadListener codeListener;

    private UploadFeedBackListener feedbackListener;

    /**
     * Key-value settings read from mlad_developer_config.properties; filled once by
     * ensureSdkParams and read by getAppKey, getAppId, getPackageName, getPackId and getAppName,
     * each of which returns an empty string or 0 when the key is absent.
     */
    private MLSDKParams sdkParams;


    public void setNativeType(int mNativeType) {
        this.nativeType = mNativeType;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }

    public int getLoginType() {
        return loginType;
    }


    /**
     * Lazy singleton: the first call builds the instance, and with it the Handler field, whose
     * handleMessage then runs on the looper of that calling thread.
     */
    public static MLADSDK getInstance() {
        if (instance == null) {
            instance = new MLADSDK();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Loads developer settings and starts report logging before any request is built, then posts
     * the initialization query. Its reply is parsed by the handler's initialization branch, which
     * fills initParams and calls adInitListener.onSuccess; on failure a tip dialog offers a retry
     * instead, and the listener is not called.
     */
    public void init2(Activity context, AdInitListener adInitListener) {
        PermissionManager.init(context);
        ensureSdkParams(context);
        activity = context;
        initListener = adInitListener;
        //初始化日志上报
        MLAdReportSDK.getInstance().init(context);

        //用户请求初始化
        if (PermissionManager.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            // With the phone-state permission already held the request goes out at once; otherwise
            // it waits for the permission prompt.
            postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.INIT_SERVICE), Constant.INITCODE);
        } else {
            // Both onGranted and onDenied post the same request, so initialization proceeds
            // whatever the user chooses; only the moment of sending depends on the prompt.
            PermissionManager.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.INIT_SERVICE), Constant.INITCODE);
                }

                @Override
                public void onDenied() {
                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.INIT_SERVICE), Constant.INITCODE);
                }
            });
        }
    }

    /**
     * Guard: without a parsed initialization reply a toast is shown and nothing is sent. The
     * parameter shadows the loginType field, so this method does not change that field; only
     * loginWithTemplate, called for value 1, resets it to 0.
     */
    public void login(int loginType, AdLoginListener adLoginListener) {
        if (initParams == null) {
            Toast.makeText(activity, "请先初始化", Toast.LENGTH_LONG).show();
            return;
        }
        // Only 0 (guest) and 1 (template login) act; any other value returns silently with no
        // callback.
        if (loginType == 0) {
            loginAsGuest(adLoginListener);
        } else if (loginType == 1) {
            loginWithTemplate(adLoginListener);
        }
    }

    /**
     * Reads the persisted token, so it stays true across app restarts until userToken is
     * overwritten with an empty string; it does not check that the token is still accepted by the
     * server.
     */
    public boolean isLoggedIn() {
        return !ConfigStore.getConfig("userToken", "").equals("");
    }

    /**
     * Posts a refresh; once autoLoginListener is set, the refresh branch reports only to it and no
     * longer to loginListener or thirdLoginListener, because the field is not cleared afterwards.
     */
    public void autoLogin(AutoLoginListener autoLoginListener) {
        this.autoLoginListener = autoLoginListener;

        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
    }

    /**
     * With a stored token it refreshes the session; without one it picks the login flow from the
     * init flag bits.
     */
    public void loginWithDefault(AdLoginListener adLoginListener) {
        if (initParams == null) {
            Toast.makeText(activity, "请先初始化", Toast.LENGTH_LONG).show();
            return;
        }
        if (ConfigStore.getConfig("userToken","").equals("")) {
            // Bit 8 of the server flag selects guest login: flag 9 (binary 1001) gives 9 & 8 = 8
            // and logs in as guest, while flag 4 gives 0 and shows the login overlay.
            if((initParams.getData().getFlag() & 8) == 8) {
                loginAsGuest(adLoginListener);
            } else {
                loginWithLoginView(adLoginListener);
            }
        } else {
            // The refresh reply is delivered through thirdLoginListener, unless autoLogin has
            // earlier set autoLoginListener, which then takes precedence.
            this.thirdLoginListener = adLoginListener;
            postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
        }
    }

    /**
     * Guest login sends the fixed username "guest" and a password built from the device
     * identifier, so the same device maps to the same guest account across installs while getImei
     * returns the same value.
     */
    public void loginAsGuest(AdLoginListener adLoginListener) {
        this.loginListener = adLoginListener;
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("channel","Local");
        dataMap.put("ch_username","guest");
        // The password string is "guest@" plus the cached device identifier, encoded by
        // CryptoUtils and then encrypted with the server public key from getPublicKey; if
        // initialization has not supplied a key, getPublicKey falls back to the stored copy or an
        // empty string.
        dataMap.put("ch_password",SignUtils.encrypt(CryptoUtils.encode("guest@"+getImei(activity)),getPublicKey(),"utf-8"));
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
    }

    /**
     * Replaces loginListener with the given one; the reply goes through the same login branch as
     * guest login, so 3002, 3003 and 3004 results still open the web page or dialogs, and a later
     * retry from those dialogs is a guest login, not a channel login.
     */
    public void loginWithChannel(String channel,String code, AdLoginListener adLoginListener) {
        this.loginListener = adLoginListener;
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("channel",channel);
        dataMap.put("ch_code",code);

        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
    }

    /**
     * Sets loginType to 0 before launching, so that the WeChat auth broadcast that follows is
     * treated as a login rather than a bind; the result arrives on thirdLoginListener.
     */
    public void loginWithTemplate(AdLoginListener adLoginListener) {
        this.thirdLoginListener = adLoginListener;
        loginType = 0;
        TemplateLauncher.launch(activity);
    }

    /**
     * The reply is parsed by the bind branch, which on success writes the returned channelUserId
     * into userParams' bind info, which withdraw checks before allowing a WeChat withdrawal.
     */
    public void bindWithChannel(String channel,String code, BindListener bindListener) {
        this.bindListener = bindListener;
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("channel",channel);
        dataMap.put("ch_code",code);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.LOGIN_BY_BING), Constant.BINGCODE);
    }

    //微信提现
    public void withdraw(Activity activity, String money, String cashId, String gateway, String extData, WithdrawalCallBackListener listener) {
        // First gate accepts only "WeChat" and "AliPay"; any other gateway fails through the
        // listener. AliPay passes this gate but is rejected further down, so only WeChat reaches a
        // request.
        if(!(gateway.equals("WeChat") || gateway.equals("AliPay"))) {
            if (listener != null) listener.onError("暂不支持" + gateway + "提现");
            return;
        }
        // Bind info comes from a login or refresh reply; before one has been parsed userParams is
        // null and the withdrawal is refused.
        if(userParams == null || userParams.getData().getBindInfo() == null) {
            if (listener != null) listener.onError("初始化获取提现基础信息失败");
            return;
        }
        // A WeChat withdrawal needs a bound WeChat id; when it is empty the user is prompted to
        // bind instead, and no request is sent and the listener is not called.
        if(gateway.equals("WeChat")) {
            if(TextUtils.isEmpty(userParams.getData().getBindInfo().getWeChat())) {
                final TipDialog tipDialog = new TipDialog(activity);
                tipDialog.setTitleVis(false);
                tipDialog.setTv_desc("请先绑定账号后再尝试提现");
                tipDialog.setOnSubmitListener(new TipDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit() {
                        // Setting loginType to 1 and externalBind to true makes the WeChat auth
                        // broadcast that follows the template launch go to bindWithChannel instead
                        // of a login; the bind uses whatever bindListener is currently stored.
                        loginType = 1;//0 默认匿名登录或者游客登录 1第三方登录
                        externalBind = true;
                        TemplateLauncher.launch(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipDialog.setTv_cancel("取消");
                tipDialog.setTv_submit("前往");
                tipDialog.show();
            } else {
                requestWithdraw(money,cashId,gateway,extData,listener);
            }
        } else {
            if (listener != null) listener.onError("暂不支持支付宝提现");
        }
    }

    /**
     * Stores the listener for the withdrawal branch, which may loop through a third-party callback
     * before reporting; extData is sent as given, and the third-party loop carries its own extData
     * from the server reply.
     */
    public void requestWithdraw(String money, String cashId, String gateway, String extData, WithdrawalCallBackListener listener) {
        this.withdrawalListener = listener;
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("money",money);
        dataMap.put("cashId",cashId);
        dataMap.put("extData",extData);
        dataMap.put("gateway",gateway);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.WITHDRAWAL_PATH), Constant.WITHDRAWALCODE);
    }

    /**
     * Only sends the request; display happens later in the ad branch of the handler, keyed by the
     * spaceName echoed in the reply, using the listener and position stored by showSpaceAd.
     */
    public void requestAd(String spaceName) {
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("spaceName",spaceName);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.AD_SERVICE), Constant.ADCODE);
    }
    /**
     * Same query as requestAd but tagged with a different type code, so the reply goes to the
     * replay-interstitial branch, which caches one view per space instead of showing a fresh one.
     */
    public void requestBannerAd(String spaceName) {
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("spaceName",spaceName);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.AD_SERVICE), Constant.ADBANNERCODE);
    }

    //上报广告日志
    public void uploadAdLog(String adRequestId,String configId,String logType) {
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("adRequestId",adRequestId);
        dataMap.put("configId",configId);
        dataMap.put("logType",logType);
        // Type 100 matches no case in the handler's switch and none in postAsync's failure switch,
        // so the reply and any network error are both discarded.
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.AD_UPLOAD_LOG), 100);
    }

    /**
     * Dispatches by type: 0 real name, 1 phone bind, 2 verify code. Each stores its own listener
     * first, because the submit methods can return early on empty input without calling it. Other
     * type values do nothing.
     */
    public void upload(int type, Map<String, String> params, UploadListener uploadListener) {
        switch (type) {
            case 0:
                realnameListener = uploadListener;
                submitRealName(params.get("fullname"),params.get("idCard"));
                break;
            case 1:
                phoneListener = uploadListener;
                submitPhoneBind(params.get("phoneNumber"),params.get("phoneCode"),params.get("verifyCode"));
                break;
            case 2:
                codeListener = uploadListener;
                sendVerifyCode(params.get("sendTo"),params.get("codeType"));
                break;
        }
    }

    /**
     * Empty fields only show a toast and return; the stored listener is not called in that case.
     */
    public void submitRealName(String fullname,String idCard) {
        if (fullname.equals("")) {
            Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (idCard.equals("")) {
            Toast.makeText(activity, "请输入真实证件信息", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("fullname", fullname);
        dataMap.put("idCard", idCard);
        // The values are written into userParams before the server answers; the real-name branch
        // clears both again on any failure, so they only persist after a 200 result. If userParams
        // is null the setters do nothing.
        setRealName(fullname);
        setIdCard(idCard);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.USER_REALNAME), Constant.REALNAME);
    }

    public void submitPhoneBind(String phoneNumber,String phoneCode,String verifyCode) {
        if (phoneNumber.equals("")) {
            Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phoneCode.equals("")) {
            Toast.makeText(activity, "请输入地区号", Toast.LENGTH_SHORT).show();
            return;
        }
        // A code containing "86" requires exactly 11 characters, with no digit check:
        // "12345678901" passes, "1234567890" fails. Any other code, including one such as "886"
        // that also contains "86" and so takes the first rule, needs digits only, e.g. "5551234"
        // passes and "555-1234" fails.
        if (phoneCode.contains("86")) {
            if (phoneNumber.length() != 11) {
                Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (!phoneNumber.matches("[0-9]+")) {
                Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (verifyCode.equals("")) {
            Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("phoneNumber", phoneNumber);
        dataMap.put("phoneCode", phoneCode);
        dataMap.put("verifyCode", verifyCode);

        // Stored ahead of the reply like the real-name fields; the phone branch resets both to
        // empty on any failure.
        setPhoneNumber(phoneNumber);
        setPhoneCode(phoneCode);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.USER_BINDPHONE), Constant.BINDPHONE);
    }

    /**
     * The map is built before validation but only filled once both fields are non-empty; an empty
     * field shows a toast and codeListener is not called.
     */
    public void sendVerifyCode(String sendTo,String codeType) {
        HashMap<String, String> dataMap = new HashMap<>();
        if (sendTo.equals("")) {
            Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (codeType.equals("")) {
            Toast.makeText(activity, "请输入验证码类型", Toast.LENGTH_SHORT).show();
            return;
        }
        dataMap.put("sendTo", sendTo);
        dataMap.put("codeType", codeType);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.SEND_VERIFYCODE), Constant.GETCODE);
    }

    /**
     * The reply is parsed by the feedback branch with no signature check; a non-200 result is
     * passed to the listener as "错误码：" plus the code plus the server message.
     */
    public void submitFeedback(String content,UploadFeedBackListener listener) {
        this.feedbackListener = listener;
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("content",content);
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.AD_FEEDBACK), Constant.FEEDBACKCODE);
    }

    /**
     * Every reply comes through here as a String in msg.obj with the request's type code in
     * msg.what. Replies may carry an envelope with "enc" (encrypted body) and "sign"; most
     * branches verify sign over enc with getPublicKey and then parse the decrypted text.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // Defaults stay empty when the reply has no "enc" key or is not JSON; every branch
            // that parses dec_enc then hits a JSONException and takes its failure path, and
            // signature checks run against empty strings.
            String sign = "";
            String enc = "";
            String dec_enc = "";
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("enc")) {
                    enc = object.getString("enc");
                    sign = object.getString("sign");
                    dec_enc = ApiUtils.decryptContent(enc);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Branches are not in numeric order. Branches for the bind result (3), forwarded
            // results (5 and 7) and feedback (101) skip the signature check; 5 and 7 parse the raw
            // result instead of dec_enc.
            switch (msg.what) {
                case 0: // 初始化
                    // channelAppIds is reset before parsing, so a retry after a failed parse
                    // starts from an empty map; the map becomes non-null here even if parsing
                    // fails afterwards.
                    try {
                        channelAppIds = new HashMap<>();
                        JSONObject jsonObject = new JSONObject(dec_enc);
                        int resultCode = jsonObject.getInt("result");
                        // Any non-200 result, or any missing required key below, shows a retry
                        // dialog and returns, leaving initParams unchanged and initListener not
                        // called.
                        if (resultCode != 200) {
                            showTipDialog(0,"初始化失败,请重试");
                            return;
                        } else {
                            // No signature check in this branch: the public key that later
                            // branches verify against is read from this very reply.
                            initParams = new InitParams();
                            String publicKey = jsonObject.getJSONObject("data").getString("publicKey");
                            InitParams.InitData.PlatformChannels platformChannels = new InitParams.InitData.PlatformChannels();
                            InitParams.InitData.ChannelSet channelSet = new InitParams.InitData.ChannelSet();
                            // Each ad platform is optional, but "data.Ad" and "data.Channels" must
                            // exist or the whole initialization fails; an absent platform just
                            // leaves its config and map entry unset.
                            if (jsonObject.getJSONObject("data").getJSONObject("Ad").has("ByteDance")) {
                                String byteDance_appId = jsonObject.getJSONObject("data").getJSONObject("Ad").getJSONObject("ByteDance").getString("AppId");
                                InitParams.InitData.PlatformChannels.ByteDanceConfig byteDanceBean = new InitParams.InitData.PlatformChannels.ByteDanceConfig();
                                byteDanceBean.setAppId(byteDance_appId);
                                platformChannels.setByteDance(byteDanceBean);
                                channelAppIds.put("ByteDance",byteDance_appId);
                            }
                            if (jsonObject.getJSONObject("data").getJSONObject("Ad").has("GDT")) {
                                String gdt_appId = jsonObject.getJSONObject("data").getJSONObject("Ad").getJSONObject("GDT").getString("AppId");
                                InitParams.InitData.PlatformChannels.GdtConfig gdtConfig = new InitParams.InitData.PlatformChannels.GdtConfig();
                                gdtConfig.setAppId(gdt_appId);
                                platformChannels.setGdt(gdtConfig);
                                channelAppIds.put("GDT",gdt_appId);
                            }

                            if (jsonObject.getJSONObject("data").getJSONObject("Channels").has("WeChat")) {
                                String weChat_appId = jsonObject.getJSONObject("data").getJSONObject("Channels").getJSONObject("WeChat").getString("AppId");
                                InitParams.InitData.ChannelSet.WeChatConfig weChatConfig = new InitParams.InitData.ChannelSet.WeChatConfig();
                                weChatConfig.setAppId(weChat_appId);
                                channelSet.setWeChat(weChatConfig);
                            }
                            initParams.setResult(resultCode);
                            InitParams.InitData initData = new InitParams.InitData();
                            // The key is persisted so getPublicKey can still return it after a
                            // restart, before a new initialization reply has been parsed.
                            ConfigStore.putConfig("ad_publicKey",publicKey);
                            initData.setPublicKey(publicKey);
                            initData.setFlag(jsonObject.getJSONObject("data").getInt("flag"));
                            initData.setExtInfo(jsonObject.getJSONObject("data").getString("extInfo"));
                            initData.setChannelSet(channelSet);
                            initData.setAdChannels(platformChannels);
                            initParams.setData(initData);
                        }
                    } catch (JSONException e) {
                        showTipDialog(0,"初始化失败,请重试");
                        return;
                    }
                    // Reached only when every required field parsed; initListener is assumed
                    // non-null since init2 always stores one.
                    initListener.onSuccess();
                    break;
                case 2: // 登录
                    // A failed signature check shows a dialog whose confirm button retries as
                    // guest, whatever login method started this request.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        showTipDialog(2,"登录失败,请重试");
                        return;
                    }
                    try {
                        JSONObject loginObj = new JSONObject(dec_enc);
                        int resultCode = loginObj.getInt("result");
                        // 3003, 3004 and 3002 are interruptions rather than failures: they show a
                        // dialog or web page and return without touching userParams or calling any
                        // login listener.
                        if (resultCode == 3003) {

                            int closeFlag = loginObj.getJSONObject("data").getInt("closeFlag");
                            boolean canClose = false;
                            // Only bit 0 of closeFlag matters: 3 (binary 11) allows closing the
                            // dialog, 2 (binary 10) does not.
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            VerifiedDialog verifiedDialog = new VerifiedDialog(activity,canClose);
                            verifiedDialog.setOnVerifiedListener(new UploadListener() {
                                @Override
                                public void onSuccess(String result) {
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    hashMap.put("channel", "Local");
                                    hashMap.put("ch_username", "guest");
                                    hashMap.put("ch_password", SignUtils.encrypt(CryptoUtils.encode("guest@" + getImei(activity)), getPublicKey(), "utf-8"));
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }

                                @Override
                                public void onFail(String error) {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            verifiedDialog.setOnCloseListener(new VerifiedDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    hashMap.put("channel", "Local");
                                    hashMap.put("ch_username", "guest");
                                    hashMap.put("ch_password", SignUtils.encrypt(CryptoUtils.encode("guest@" + getImei(activity)), getPublicKey(), "utf-8"));
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }
                            });
                            verifiedDialog.show();
                            return;
                        } else if (resultCode == 3004) {
                            int closeFlag = loginObj.getJSONObject("data").getInt("closeFlag");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            BingDialog bingDialog = new BingDialog(activity,canClose);
                            bingDialog.setOnBindListener(new BindListener() {
                                @Override
                                public void onSuccess() {
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    hashMap.put("channel", "Local");
                                    hashMap.put("ch_username", "guest");
                                    hashMap.put("ch_password", SignUtils.encrypt(CryptoUtils.encode("guest@" + getImei(activity)), getPublicKey(), "utf-8"));
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }

                                @Override
                                public void onFail(String error) {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            bingDialog.setOnCloseListener(new BingDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    hashMap.put("channel", "Local");
                                    hashMap.put("ch_username", "guest");
                                    hashMap.put("ch_password", SignUtils.encrypt(CryptoUtils.encode("guest@" + getImei(activity)), getPublicKey(), "utf-8"));
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }
                            });
                            bingDialog.show();
                            return;
                        } else if (resultCode == 3002) {
                            // Opens TextActivity with the server URL and the close permission,
                            // then returns; nothing here retries the login after that activity
                            // finishes.
                            int closeFlag = loginObj.getJSONObject("data").getInt("closeFlag");
                            String url = loginObj.getJSONObject("data").getString("url");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            Intent intent = new Intent(activity,TextActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("canClose",canClose);
                            activity.startActivity(intent);
                            return;
                        } else if (resultCode != 200) {
                            showTipDialog(2,"登录失败,请重试");
                            return;
                        }
                        // userParams is replaced only after a 200 result, so a failed login keeps
                        // the previous user's data in place.
                        userParams = new MLUserParams();
                        MLUserParams.UserData data = new MLUserParams.UserData();

                        String userResult = loginObj.getJSONObject("data").getString("userResult");
                        String resultSign = loginObj.getJSONObject("data").getString("resultSign");
                        // Token, avatar, user name and nickname are persisted as well as kept in
                        // memory; isLoggedIn and getUserToken read the persisted token.
                        ConfigStore.putConfig("userToken",loginObj.getJSONObject("data").getString("userToken"));
                        data.setUserToken(loginObj.getJSONObject("data").getString("userToken"));
                        data.setUserId(loginObj.getJSONObject("data").getString("userId"));
                        data.setUserResult(userResult);
                        data.setResultSign(resultSign);
                        data.setSourceId(loginObj.getJSONObject("data").getString("sourceId"));
                        ConfigStore.putConfig("avatar",loginObj.getJSONObject("data").getString("avatar"));
                        data.setAvatar(loginObj.getJSONObject("data").getString("avatar"));
                        ConfigStore.putConfig("userName",loginObj.getJSONObject("data").getString("userName"));
                        data.setUserName(loginObj.getJSONObject("data").getString("userName"));
                        ConfigStore.putConfig("nickName",loginObj.getJSONObject("data").getString("nickName"));
                        data.setNickName(loginObj.getJSONObject("data").getString("nickName"));
                        data.setUserCode(loginObj.getJSONObject("data").getString("userCode"));

                        MLUserParams.UserData.BindInfo bindInfo = new MLUserParams.UserData.BindInfo();
                        // "bindInfo" must be present or the login fails as a parse error;
                        // "realname" and "phone" below are optional and leave empty info objects
                        // when missing.
                        if (loginObj.getJSONObject("data").getJSONObject("bindInfo").has("WeChat")) {
                            String weChat = loginObj.getJSONObject("data").getJSONObject("bindInfo").getString("WeChat");
                            bindInfo.setWeChat(weChat);
                        }

                        data.setBindInfo(bindInfo);

                        MLUserParams.UserData.RealnameInfo realnameInfo = new MLUserParams.UserData.RealnameInfo();
                        if (loginObj.getJSONObject("data").has("realname")) {
                            if (loginObj.getJSONObject("data").getJSONObject("realname").has("fullname")) {
                                String realName = loginObj.getJSONObject("data").getJSONObject("realname").getString("fullname");
                                realnameInfo.setFullname(realName);
                            }
                            if (loginObj.getJSONObject("data").getJSONObject("realname").has("idCard")) {
                                String identity = loginObj.getJSONObject("data").getJSONObject("realname").getString("idCard");
                                realnameInfo.setIdCard(identity);
                            }
                        }
                        data.setRealnameInfo(realnameInfo);

                        MLUserParams.UserData.PhoneInfo phoneInfo = new MLUserParams.UserData.PhoneInfo();
                        if (loginObj.getJSONObject("data").has("phone")) {
                            if (loginObj.getJSONObject("data").getJSONObject("phone").has("phoneCode")) {
                                String phoneCode = loginObj.getJSONObject("data").getJSONObject("phone").getString("phoneCode");
                                phoneInfo.setPhoneCode(phoneCode);
                            }
                            if (loginObj.getJSONObject("data").getJSONObject("phone").has("phoneNumber")) {
                                String phoneNumber = loginObj.getJSONObject("data").getJSONObject("phone").getString("phoneNumber");
                                phoneInfo.setPhoneNumber(phoneNumber);
                            }
                        }
                        data.setPhoneInfo(phoneInfo);

                        userParams.setData(data);
                        userParams.setResult(resultCode);
                        MLADLoginParams mladLoginParams = new MLADLoginParams();
                        mladLoginParams.setResultSign(resultSign);
                        mladLoginParams.setUserResult(userResult);
                        // Both listeners are called when set; loginListener holds whichever login
                        // call stored it most recently, including the anonymous one the WeChat
                        // receiver installs.
                        if(loginListener != null) {
                            loginListener.onSuccess(mladLoginParams);
                        }
                        if(thirdLoginListener != null) {
                            thirdLoginListener.onSuccess(mladLoginParams);
                        }
                    } catch (JSONException e) {
                        showTipDialog(2,"登录失败,请重试");
                        e.printStackTrace();
                    }
                    break;
                case 3: // 绑定
                    // The bind reply is parsed without a signature check; a non-200 result both
                    // toasts the server message and passes it, prefixed, to bindListener.
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        if(object.getInt("result") == 200) {
                            if (object.getJSONObject("data").has("channelUserId")) {
                                String channelUserId = object.getJSONObject("data").getString("channelUserId");
                                // Updating the in-memory WeChat id is what lets a later withdraw
                                // call pass its binding check without logging in again.
                                if (userParams != null && userParams.getData().getBindInfo() != null)
                                    userParams.getData().getBindInfo().setWeChat(channelUserId);
                            }
                            if(bindListener != null) {
                                bindListener.onSuccess();
                            }
                        } else {
                            Toast.makeText(activity, object.getString("msg"),Toast.LENGTH_SHORT).show();
                            if(bindListener != null) {
                                bindListener.onFail("错误信息："+object.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(bindListener != null) {
                            bindListener.onFail("绑定失败=======");
                        }
                    }
                    break;
                case 4: // 第三方回调地址转发
                    // Forwarding branch: an unverified reply is dropped silently, with no
                    // callback.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        int resultCode = object.getInt("result");
                        // 3001 means the server wants the client to post postData to a third-party
                        // URL itself; that response comes back tagged for the merge branch,
                        // without extra data.
                        if(resultCode == 3001) {
                            postAsync(object.getJSONObject("data").getString("url"), object.getJSONObject("data").getString("postData"),Constant.LOOPCALLBACKOTHER);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
                // Merges the raw third-party response with the extra JSON from the Bundle and
                // posts the result to the g1/callback service; the server's answer is tagged as an
                // invitation reply, so it reaches bindInvitationListener.
                case 5: { // 邀请回调结果合并后提交
                    Bundle data = msg.getData();
                    try {
                        JSONObject object = new JSONObject(result);
                        HashMap<String,String> hashMap = new HashMap<>();
                        // Every value is flattened to its string form, so nested objects are sent
                        // as JSON text, e.g. {"a":1} becomes "{\"a\":1}".
                        Iterator<String> keys = object.keys();
                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            String value = object.get(key).toString();
                            hashMap.put(key, value);
                        }
                        try {
                            String extra = data.getString("extra");
                            // Extra keys are added after the response keys and overwrite on
                            // collisions: response {"a":1,"b":2} with extra {"b":"x"} gives a="1",
                            // b="x". A message sent without a Bundle yields null extra, which is
                            // skipped, as is "{}".
                            if(!TextUtils.isEmpty(extra) && !extra.equals("{}")) {
                                JSONObject jsonObject = new JSONObject(extra);
                                Iterator<String> extraKeys = jsonObject.keys();
                                while (extraKeys.hasNext()) {
                                    String key = extraKeys.next();
                                    String value = jsonObject.get(key).toString();
                                    hashMap.put(key, value);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posting to g1/callback turns the third-party answer into a new server
                        // round trip, so results keep flowing through the invitation branch until
                        // it returns 200 or an error.
                        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, "g1/callback"), Constant.INVITIONCODE);
                    } catch (JSONException e) {
                        if(bindInvitationListener != null) {
                            bindInvitationListener.onFail("提交失败");
                        }
                        e.printStackTrace();

                    }

                    break;
                }
                case 6: // 提现
                    // nativeType picks how failures surface: 0 shows a dismiss-only dialog, 1
                    // calls withdrawalListener.onError.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        if(nativeType == 0) {
                            showDismissTipDialog(6,"提现失败");
                        } else if (withdrawalListener != null) {
                            withdrawalListener.onError("提现失败");
                        }
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        int resultCode = object.getInt("result");
                        // 3001 sends postData to the third-party URL with the server's extData
                        // attached; the merge branch then posts both back, and that reply
                        // re-enters this branch, so a withdrawal can cycle several times before
                        // ending.
                        if(resultCode == 3001) {
                            String extData = object.getJSONObject("data").getString("extData");
                            postAsyncWithExtra(object.getJSONObject("data").getString("url"), object.getJSONObject("data").getString("postData"),extData, Constant.WITHDRAWALLOOPCALLBACKCODE);
                        } else if (resultCode == 3003) {
                            // Unlike the login branch, these interruption dialogs have empty
                            // success handlers and no close handler, so finishing them does not
                            // resubmit the withdrawal or call the listener.
                            int closeFlag = object.getJSONObject("data").getInt("closeFlag");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            VerifiedDialog verifiedDialog = new VerifiedDialog(activity,canClose);
                            verifiedDialog.setOnVerifiedListener(new UploadListener() {
                                @Override
                                public void onSuccess(String result) {
                                }

                                @Override
                                public void onFail(String error) {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            verifiedDialog.show();
                        } else if (resultCode == 3004) {
                            int closeFlag = object.getJSONObject("data").getInt("closeFlag");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            BingDialog bingDialog = new BingDialog(activity,canClose);
                            bingDialog.setOnBindListener(new BindListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFail(String error) {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            bingDialog.show();
                        } else if (resultCode == 3002) {
                            int closeFlag = object.getJSONObject("data").getInt("closeFlag");
                            String url = object.getJSONObject("data").getString("url");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            Intent intent = new Intent(activity,TextActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("canClose",canClose);
                            activity.startActivity(intent);
                        } else if(resultCode == 200) {
                            //提现成功，自定义处理
                            if(withdrawalListener != null)
                                withdrawalListener.onSuccess(dec_enc);
                        } else {
                            //提现失败
                            if(withdrawalListener != null) {
                                // With no listener stored, a non-200 result produces neither the
                                // dialog nor a callback, even when nativeType is 0.
                                if(nativeType == 0) {
                                    showDismissTipDialog(6, object.getString("msg"));
                                } else {
                                    withdrawalListener.onError(object.getString("msg"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if(nativeType == 0) {
                            showDismissTipDialog(6,"提现失败");
                        } else {
                            withdrawalListener.onError("提现失败");
                        }
                        e.printStackTrace();
                    }
                    break;
                case 7: { // 提现回调结果合并后提交
                    // Same merge as the invitation case, but extra must be valid JSON here: a null
                    // or malformed value throws and the withdrawal is reported as failed.
                    String extData = msg.getData().getString("extra");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        HashMap<String,String> hashMap = new HashMap<>();
                        Iterator<String> resultKeys = jsonObject.keys();
                        while (resultKeys.hasNext())
                        {
                            String key = resultKeys.next();
                            String value = jsonObject.get(key).toString();
                            hashMap.put(key, value);
                        }
                        // Extra keys are applied last and overwrite matching keys from the
                        // third-party response.
                        JSONObject extraJson = new JSONObject(extData);
                        Iterator<String> extraKeys = extraJson.keys();
                        while (extraKeys.hasNext()) {
                            String key = extraKeys.next();
                            String value = extraJson.get(key).toString();
                            hashMap.put(key, value);
                        }
                        // Tagged with the withdrawal code, so the server's answer to the merged
                        // data is handled by the withdrawal branch again.
                        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, "g1/callback"), Constant.WITHDRAWALCODE);
                    } catch (JSONException e) {
                        if(nativeType == 0) {
                            showDismissTipDialog(6,"提现失败");
                        } else {
                            withdrawalListener.onError("提现失败");
                        }
                        e.printStackTrace();
                    }
                    break;
                }
                case 8: // 邀请
                    // The invitation flow shares the third-party loop used by case 4, but passes
                    // the server's extData along so the merge branch can include it.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        if (bindInvitationListener != null) {
                            bindInvitationListener.onFail("提交失败,请重试");
                        }
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        int resultCode = object.getInt("result");
                        if(resultCode == 3001) {
                            String extData = object.getJSONObject("data").getString("extData");
                            postAsyncWithExtra(object.getJSONObject("data").getString("url"), object.getJSONObject("data").getString("postData"),extData, Constant.LOOPCALLBACKOTHER);
                        } else if(resultCode == 200) {
                            bindInvitationListener.onSuccess(dec_enc);
                        } else {
                            String tip = object.getString("msg");
                            bindInvitationListener.onFail(tip);
                        }
                    } catch (JSONException e) {
                        bindInvitationListener.onFail("提交失败,请重试");
                        e.printStackTrace();
                    }
                    break;
                // Signature failure, non-200 and parse failure all clear the name and id card
                // stored by submitRealName, so only a confirmed submission stays in userParams.
                case 10: // 实名认证
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        if(realnameListener != null) realnameListener.onFail("提交失败");
                        setRealName("");
                        setIdCard("");
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        if (object.getInt("result") != 200) {
                            if(realnameListener != null) {
                                realnameListener.onFail(object.getString("msg"));
                            }
                            setRealName("");
                            setIdCard("");
                        } else if(realnameListener != null) {
                            realnameListener.onSuccess(dec_enc);
                        }
                    } catch (JSONException e) {
                        if(realnameListener != null) {
                            realnameListener.onFail("提交失败");
                            setRealName("");
                            setIdCard("");
                        }
                        e.printStackTrace();
                    }
                    break;
                // Mirrors the real-name branch for the phone fields stored by submitPhoneBind:
                // every failure path resets them to empty.
                case 11: // 绑定手机
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        if (phoneListener != null) phoneListener.onFail("提交失败");
                        setPhoneNumber("");
                        setPhoneCode("");
                        return;
                    }
                    try {
                        JSONObject oPhone = new JSONObject(dec_enc);
                        if (oPhone.getInt("result") != 200) {
                            if (phoneListener != null)
                                phoneListener.onFail(oPhone.getString("msg"));
                            setPhoneNumber("");
                            setPhoneCode("");
                            return;
                        }
                        if (phoneListener != null) phoneListener.onSuccess(dec_enc);
                    } catch (JSONException e) {
                        if (phoneListener != null)
                            phoneListener.onFail("提交失败");
                        setPhoneNumber("");
                        setPhoneCode("");
                        e.printStackTrace();

                    }
                    break;
                // A failure toasts the message and calls onFail; in the non-200 and parse-error
                // paths the toast is only shown when a listener is stored.
                case 12: // 获取验证码
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                        if (codeListener != null) codeListener.onFail("提交失败");
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        int resultCode = object.getInt("result");
                        if (resultCode != 200) {
                            if (codeListener != null) {
                                Toast.makeText(activity, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                codeListener.onFail(object.getString("msg"));
                            }
                            return;
                        }
                        if (codeListener != null) codeListener.onSuccess(dec_enc);
                    } catch (JSONException e) {
                        if (codeListener != null) {
                            Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                            codeListener.onFail("提交失败");
                        }
                        e.printStackTrace();
                    }
                    break;
                case 9: // 刷新登录
                    try {
                        // Refresh branch; failures go to autoLoginListener when one is stored,
                        // otherwise to a retry dialog whose confirm button resends the refresh.
                        if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                            showTipDialog(3,"登录失败");
                            return;
                        }
                        JSONObject loginObj = new JSONObject(dec_enc);
                        int resultCode = loginObj.getInt("result");
                        // Same 3003, 3004 and 3002 handling as the login branch, except that the
                        // dialogs retry with a refresh rather than a guest login.
                        if (resultCode == 3003) {

                            int closeFlag = loginObj.getJSONObject("data").getInt("closeFlag");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            VerifiedDialog verifiedDialog = new VerifiedDialog(activity,canClose);
                            verifiedDialog.setOnVerifiedListener(new UploadListener() {
                                @Override
                                public void onSuccess(String result) {
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }

                                @Override
                                public void onFail(String error) {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            verifiedDialog.setOnCloseListener(new VerifiedDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }
                            });
                            verifiedDialog.show();
                            return;
                        } else if (resultCode == 3004) {
                            int closeFlag = loginObj.getJSONObject("data").getInt("closeFlag");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            BingDialog bingDialog = new BingDialog(activity,canClose);
                            bingDialog.setOnBindListener(new BindListener() {
                                @Override
                                public void onSuccess() {
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }

                                @Override
                                public void onFail(String error) {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            bingDialog.setOnCloseListener(new BingDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }
                            });
                            bingDialog.show();
                            return;
                        } else if (resultCode == 3002) {
                            int closeFlag = loginObj.getJSONObject("data").getInt("closeFlag");
                            String url = loginObj.getJSONObject("data").getString("url");
                            boolean canClose = false;
                            if ((closeFlag & 0x1) == 1) {
                                canClose = true;
                            }
                            Intent intent = new Intent(activity,TextActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("canClose",canClose);
                            activity.startActivity(intent);
                            return;
                        }
                        // The server message is passed to autoLoginListener when set; otherwise a
                        // fixed retry dialog is shown.
                        if (resultCode != 200) {
                            if(autoLoginListener != null) {
                                String tip = loginObj.getString("msg");
                                autoLoginListener.onFail(tip);
                            } else {
                                showTipDialog(3,"登录失败");
                            }
                            return;
                        }
                        userParams = new MLUserParams();
                        MLUserParams.UserData data = new MLUserParams.UserData();
                        String userResult = loginObj.getJSONObject("data").getString("userResult");
                        String resultSign = loginObj.getJSONObject("data").getString("resultSign");
                        // Only the token is persisted here; avatar, user name and nickname stay in
                        // memory, whereas the login branch also writes them to ConfigStore.
                        ConfigStore.putConfig("userToken",loginObj.getJSONObject("data").getString("userToken"));
                        data.setUserToken(loginObj.getJSONObject("data").getString("userToken"));
                        data.setUserId(loginObj.getJSONObject("data").getString("userId"));
                        data.setUserResult(userResult);
                        data.setResultSign(resultSign);
                        data.setSourceId(loginObj.getJSONObject("data").getString("sourceId"));
                        data.setAvatar(loginObj.getJSONObject("data").getString("avatar"));
                        data.setUserName(loginObj.getJSONObject("data").getString("userName"));
                        data.setUserCode(loginObj.getJSONObject("data").getString("userCode"));
                        data.setNickName(loginObj.getJSONObject("data").getString("nickName"));

                        MLUserParams.UserData.BindInfo bindInfo = new MLUserParams.UserData.BindInfo();
                        if (loginObj.getJSONObject("data").getJSONObject("bindInfo").has("WeChat")) {
                            String weChat = loginObj.getJSONObject("data").getJSONObject("bindInfo").getString("WeChat");
                            bindInfo.setWeChat(weChat);
                        }

                        data.setBindInfo(bindInfo);

                        MLUserParams.UserData.RealnameInfo realnameInfo = new MLUserParams.UserData.RealnameInfo();
                        if (loginObj.getJSONObject("data").has("realname")) {
                            if (loginObj.getJSONObject("data").getJSONObject("realname").has("fullname")) {
                                String realName = loginObj.getJSONObject("data").getJSONObject("realname").getString("fullname");
                                realnameInfo.setFullname(realName);
                            }
                            if (loginObj.getJSONObject("data").getJSONObject("realname").has("idCard")) {
                                String identity = loginObj.getJSONObject("data").getJSONObject("realname").getString("idCard");
                                realnameInfo.setIdCard(identity);
                            }
                        }
                        data.setRealnameInfo(realnameInfo);

                        MLUserParams.UserData.PhoneInfo phoneInfo = new MLUserParams.UserData.PhoneInfo();
                        if (loginObj.getJSONObject("data").has("phone")) {
                            if (loginObj.getJSONObject("data").getJSONObject("phone").has("phoneCode")) {
                                String phoneCode = loginObj.getJSONObject("data").getJSONObject("phone").getString("phoneCode");
                                phoneInfo.setPhoneCode(phoneCode);
                            }
                            if (loginObj.getJSONObject("data").getJSONObject("phone").has("phoneNumber")) {
                                String phoneNumber = loginObj.getJSONObject("data").getJSONObject("phone").getString("phoneNumber");
                                phoneInfo.setPhoneNumber(phoneNumber);
                            }
                        }
                        data.setPhoneInfo(phoneInfo);

                        userParams.setData(data);
                        userParams.setResult(resultCode);
                        MLADLoginParams mladLoginParams = new MLADLoginParams();
                        mladLoginParams.setResultSign(resultSign);
                        mladLoginParams.setUserResult(userResult);

                        // Exclusive choice: a stored autoLoginListener receives the result alone,
                        // and the login listeners are skipped.
                        if(autoLoginListener != null) {
                            autoLoginListener.onSuccess(mladLoginParams);
                        } else {
                            if (loginListener != null) {
                                loginListener.onSuccess(mladLoginParams);
                            }
                            if (thirdLoginListener != null) {
                                thirdLoginListener.onSuccess(mladLoginParams);
                            }
                        }
                    } catch (JSONException e) {
                        if(autoLoginListener != null) {
                            autoLoginListener.onFail("登录失败");
                        } else {
                            showTipDialog(3,"登录失败");
                        }
                        e.printStackTrace();
                    }
                    break;
                case 13: // 重播插屏广告
                    // Replay-interstitial branch; it parses the same ad payload as the ad branch
                    // but only acts on the interstitial ad type.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        return;
                    }
                    MLADParams reAdParams = new MLADParams();
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        reAdParams.setResult(object.getInt("result"));
                        reAdParams.setMsg(object.getString("msg"));
                        reAdParams.setRequestId(object.getString("requestId"));
                        reAdParams.setTime(object.getLong("time"));
                        MLADDataBean adData = new MLADDataBean();
                        adData.setAdType(object.getJSONObject("data").getString("adType"));
                        adData.setSpaceId(object.getJSONObject("data").getString("spaceId"));
                        adData.setSpaceName(object.getJSONObject("data").getString("spaceName"));
                        adData.setAdRequestId(object.getJSONObject("data").getString("adRequestId"));
                        List<AdConfigListBean> adConfigListBeans = new ArrayList<>();
                        JSONArray array = object.getJSONObject("data").getJSONArray("adConfigList");
                        for (int k = 0; k < array.length(); k++) {
                            AdConfigListBean adConfigListBean = new AdConfigListBean();
                            JSONObject adConfigObj = (JSONObject) array.get(k);
                            adConfigListBean.setConfigId(adConfigObj.getString("configId"));
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setId(adConfigObj.getJSONObject("channel").getString("Id"));
                            channelBean.setAppId(adConfigObj.getJSONObject("channel").getString("AppId"));
                            channelBean.setName(adConfigObj.getJSONObject("channel").getString("Name"));
                            channelBean.setCName(adConfigObj.getJSONObject("channel").getString("CName"));
                            channelBean.setChannelClass(adConfigObj.getJSONObject("channel").getString("ChannelClass"));
                            channelBean.setChannelConfig(adConfigObj.getJSONObject("channel").getString("ChannelConfig"));
                            channelBean.setDescription(adConfigObj.getJSONObject("channel").getString("Description"));
                            adConfigListBean.setChannel(channelBean);

                            ConfigBean configBean = new ConfigBean();
                            configBean.setCodeId(adConfigObj.getJSONObject("config").getString("CodeId"));
                            configBean.setOrientation(adConfigObj.getJSONObject("config").getString("Orientation"));
                            adConfigListBean.setConfig(configBean);

                            adConfigListBeans.add(adConfigListBean);
                        }
                        adData.setAdConfigList(adConfigListBeans);
                        reAdParams.setData(adData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Non-200 results, unverified replies and parse errors all return silently; no
                    // ad listener is involved in this path.
                    if(reAdParams.getResult() != 200) {
                        return;
                    }
                    if (channelAppIds == null) return;

                    String reAdSpaceName = reAdParams.getData().getSpaceName();
                    String reAdType = reAdParams.getData().getAdType();
                    switch (reAdType) {
                        case "插屏":
                            // Needs a stored position for the space and parsed init data; the
                            // channel config from initialization is what the ad view uses to reach
                            // each platform.
                            if(spacePositions.containsKey(reAdSpaceName) && initParams != null) {
                                showInterstitialReAd(reAdSpaceName,reAdParams.getData().getAdRequestId(),initParams.getData().getAdChannels(),reAdParams.getData().getAdConfigList(),spacePositions.get(reAdSpaceName));
                            }
                            break;
                    }
                    break;
                case 1: // 广告
                    // Ad branch: parsing builds the whole config list first, so one malformed
                    // entry aborts the display for that request.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        return;
                    }
                    MLADParams params = new MLADParams();
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        params.setResult(object.getInt("result"));
                        params.setMsg(object.getString("msg"));
                        params.setRequestId(object.getString("requestId"));
                        params.setTime(object.getLong("time"));
                        MLADDataBean adData = new MLADDataBean();
                        adData.setAdType(object.getJSONObject("data").getString("adType"));
                        adData.setSpaceId(object.getJSONObject("data").getString("spaceId"));
                        adData.setSpaceName(object.getJSONObject("data").getString("spaceName"));
                        adData.setAdRequestId(object.getJSONObject("data").getString("adRequestId"));
                        List<AdConfigListBean> adConfigListBeans = new ArrayList<>();
                        JSONArray array = object.getJSONObject("data").getJSONArray("adConfigList");
                        for (int k = 0; k < array.length(); k++) {
                            AdConfigListBean adConfigListBean = new AdConfigListBean();
                            JSONObject adConfigObj = (JSONObject) array.get(k);
                            adConfigListBean.setConfigId(adConfigObj.getString("configId"));
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setId(adConfigObj.getJSONObject("channel").getString("Id"));
                            channelBean.setAppId(adConfigObj.getJSONObject("channel").getString("AppId"));
                            channelBean.setName(adConfigObj.getJSONObject("channel").getString("Name"));
                            channelBean.setCName(adConfigObj.getJSONObject("channel").getString("CName"));
                            channelBean.setChannelClass(adConfigObj.getJSONObject("channel").getString("ChannelClass"));
                            channelBean.setChannelConfig(adConfigObj.getJSONObject("channel").getString("ChannelConfig"));
                            channelBean.setDescription(adConfigObj.getJSONObject("channel").getString("Description"));
                            adConfigListBean.setChannel(channelBean);

                            ConfigBean configBean = new ConfigBean();
                            configBean.setCodeId(adConfigObj.getJSONObject("config").getString("CodeId"));
                            configBean.setOrientation(adConfigObj.getJSONObject("config").getString("Orientation"));
                            adConfigListBean.setConfig(configBean);

                            adConfigListBeans.add(adConfigListBean);
                        }
                        adData.setAdConfigList(adConfigListBeans);
                        params.setData(adData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    if(params.getResult() != 200) {
                        return;
                    }
                    // Ad replies are dropped until initialization has run, since channelAppIds is
                    // null until then.
                    if (channelAppIds == null) return;
                    AdSdkListener adSdkListener = null;
                    String name = params.getData().getSpaceName();
                    // The listener may stay null when showSpaceAd was called without one; it is
                    // still passed to the view.
                    if (spaceListeners.containsKey(name)) {
                        adSdkListener = spaceListeners.get(name);
                    }
                    String type = params.getData().getAdType();
                    // Dispatch is on the Chinese ad-type string sent by the server; splash,
                    // banner, interstitial and rewarded video are shown, the three feed and
                    // full-screen types are accepted but do nothing, and unknown types are
                    // ignored.
                    switch (type) {
                        case "开屏广告":
                            if(initParams != null) {
                                showSplash(adSdkListener,params.getData().getAdRequestId(),initParams.getData().getAdChannels(),params.getData().getAdConfigList());
                            }
                            break;
                        case "Banner":
                            if(initParams != null) {
                                showBanner(params.getData().getAdRequestId(),initParams.getData().getAdChannels(),params.getData().getAdConfigList(),adSdkListener);
                            }
                            break;
                        case "插屏":
                            if(spacePositions.containsKey(name) && initParams != null) {
                                showInterstitial(params.getData().getAdRequestId(),initParams.getData().getAdChannels(),params.getData().getAdConfigList(),spacePositions.get(name),adSdkListener);
                            }
                            break;
                        case "激励视频":
                            if(initParams != null) {
                                showVideo(params.getData().getAdRequestId(),initParams.getData().getAdChannels(),params.getData().getAdConfigList(),adSdkListener);
                            }
                            break;
                        case "Draw信息流":
                            break;
                        case "全屏视频":
                            break;
                        case "信息流":
                            break;
                    }

                    break;
                case 101: // 反馈
                    // Feedback replies are parsed without a signature check; a parse error only
                    // logs and the listener is not called.
                    try {
                        JSONObject object = new JSONObject(dec_enc);
                        int resultCode = object.getInt("result");
                        if(resultCode != 200) {
                            if(feedbackListener != null) {
                                String tip = object.getString("msg");
                                feedbackListener.onFail("错误码："+resultCode+tip);
                            }
                        } else {
                            if (feedbackListener != null)
                                feedbackListener.onSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
            }
        }
    };

    /**
     * Each call starts its own thread, so replies can arrive in any order; a reply only reaches
     * the handler when requestHttp returns, and any exception runs the per-type fallback below on
     * the UI thread instead.
     */
    private void postAsync(String url, String post, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiUtils.requestHttp(url, post);
                    Message message = new Message();
                    message.what = type;
                    message.obj = result;
                    // Sending through the handler moves parsing, toasts and dialogs off the worker
                    // thread onto the handler's looper.
                    handler.sendMessage(message);

                } catch (Exception e) {
                    // Fallbacks exist only for init, login, bind, invitation, refresh and
                    // feedback; network errors for ads, withdrawals, uploads and verify codes end
                    // here with no callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case 0:
                                    showTipDialog(0,"初始化失败,请重试");
                                    break;
                                case 2:
                                    showTipDialog(2,"登录失败,请重试");
                                    break;
                                case 3:
                                    if(bindListener != null) bindListener.onFail("绑定失败,请重试");
                                    break;
                                case 8:
                                    bindInvitationListener.onFail("提交失败,请重试");
                                    break;
                                case 9:
                                    if(autoLoginListener != null) {
                                        autoLoginListener.onFail("登录失败,请重试");
                                    } else {
                                        showTipDialog(3,"登录失败,请重试");
                                    }
                                    break;
                                case 101:
                                    if(feedbackListener != null) {
                                        feedbackListener.onFail("反馈失败");
                                    }
                                    break;
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as postAsync but attaches the extra JSON in the message Bundle under "extra", which the
     * two merge branches read back.
     */
    private void postAsyncWithExtra(String url, String post, String extra, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiUtils.requestHttp(url, post);
                    Message message = new Message();
                    message.what = type;
                    message.obj = result;
                    Bundle data = new Bundle();
                    data.putString("extra",extra);
                    message.setData(data);
                    handler.sendMessage(message);

                } catch (Exception e) {
                    // Only the two merge types have network-error fallbacks; nativeType decides
                    // between dialog and listener for withdrawals.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case 5:
                                    bindInvitationListener.onFail("网络异常,请重试");
                                    break;
                                case 7:
                                    if(nativeType == 0) {
                                        showDismissTipDialog(6, "网络异常,请重试");
                                    } else {
                                        withdrawalListener.onError("网络异常,请重试");
                                    }
                                    break;
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Retry dialog without a cancel button: confirming resends init (type 0), a guest login (type
     * 2) or a refresh (type 3); other type values make confirm do nothing.
     */
    private void showTipDialog(int type, String tip) {
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setCancelVis(false);
        tipDialog.setTitleVis(false);
        tipDialog.setTv_desc(tip);
        tipDialog.setOnSubmitListener(new TipDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                switch (type) {
                    case 0:
                        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.INIT_SERVICE), Constant.INITCODE);
                        break;
                    case 2:
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("channel", "Local");
                        hashMap.put("ch_username", "guest");
                        hashMap.put("ch_password", SignUtils.encrypt(CryptoUtils.encode("guest@" + getImei(activity)), getPublicKey(), "utf-8"));
                        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(hashMap, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                        break;
                    case 3:
                        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(new HashMap(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                        break;
                }

            }

            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Informational variant: both buttons only dismiss, with no retry.
     */
    private void showDismissTipDialog(int type, String tip) {
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setCancelVis(false);
        tipDialog.setTitleVis(false);
        tipDialog.setTv_desc(tip);
        tipDialog.setOnSubmitListener(new TipDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                tipDialog.dismiss();
            }

            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Stores the listener and position before requesting, because the handler reads them by space
     * name when the reply arrives. Example: calling with position P for "s1" stores P; calling
     * again for "s1" with null removes it, so a later interstitial reply for "s1" is not shown.
     */
    public void showSpaceAd(String spaceName, Position position, AdSdkListener adSdkListener) {
        if(spaceListeners == null) spaceListeners = new HashMap<>();
        if(adSdkListener != null) spaceListeners.put(spaceName,adSdkListener);
        if(spacePositions == null) spacePositions = new HashMap<>();
        // The remove before put in the else branch has the same result as a plain put; a null
        // position never gets stored.
        if(!spacePositions.containsKey(spaceName)) {
            if(position != null) spacePositions.put(spaceName,position);
        } else {
            if(position == null) spacePositions.remove(spaceName);
            else {
                spacePositions.remove(spaceName);
                spacePositions.put(spaceName,position);
            }
        }
        requestAd(spaceName);
    }

    /**
     * Updates only the position map, not listeners, then requests through the replay-interstitial
     * path; the listener for that view is supplied later by resumeInterstitialReAd.
     */
    public void showSpaceAdWithPosition(String spaceName, Position position) {
        if(interstitialReAdViews == null) interstitialReAdViews = new HashMap<>();
        if(spaceListeners == null) spaceListeners = new HashMap<>();
        if(spacePositions == null) spacePositions = new HashMap<>();
        if(!spacePositions.containsKey(spaceName)) {
            if(position != null) spacePositions.put(spaceName,position);
        } else {
            if(position == null) spacePositions.remove(spaceName);
            else {
                spacePositions.remove(spaceName);
                spacePositions.put(spaceName,position);
            }
        }

        requestBannerAd(spaceName);
    }

    /**
     * One cached view per space: a second reply for the same space reloads the existing view
     * instead of building a new one. The view is not attached here; resumeInterstitialReAd
     * attaches it.
     */
    private void showInterstitialReAd(String spaceName, String adRequestId,InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists, Position position) {
        if(interstitialReAdViews.get(spaceName) != null) {
            interstitialReAdViews.get(spaceName).reloadAd();
        } else {
            InterstitialReAdView interstitialReAdView = new InterstitialReAdView(activity,adRequestId,adAppIdConfig,adLists,position);
            interstitialReAdViews.put(spaceName,interstitialReAdView);
        }
    }

    /**
     * Removing before adding keeps the view from having two parents, since addView rejects a child
     * that already has one; removeView on a view that is not attached does nothing. Unknown names
     * do nothing.
     */
    public void resumeInterstitialReAd(String adName,AdSdkListener adSdkListener) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if(interstitialReAdViews.get(adName) != null) {
            decorView.removeView(interstitialReAdViews.get(adName));
            interstitialReAdViews.get(adName).setAdSdkListener(adSdkListener);
            interstitialReAdViews.get(adName).renderAd();
            decorView.addView(interstitialReAdViews.get(adName), layoutParams);
        }
    }

    /**
     * Detaches and closes the cached view but keeps it in interstitialReAdViews, so a later replay
     * reply for the same space calls reloadAd on it. Removing the position stops further replay
     * replies for that space from being shown.
     */
    public void closeInterstitialReAd(String adName) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if(interstitialReAdViews.get(adName) != null) {
            decorView.removeView(interstitialReAdViews.get(adName));
            interstitialReAdViews.get(adName).close();
        }
        if(adName != null) {
            if(spacePositions != null) {
                spacePositions.remove(adName);
            }
        }
    }

    /**
     * Each call adds a new banner at the bottom of the decor view; earlier banners stay until
     * their own remove callback fires.
     */
    public void showBanner(String adRequestId, InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists, AdSdkListener adSdkListener) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        final BannerAdView bannerAdView = new BannerAdView(activity,adRequestId,adAppIdConfig,adLists);
        bannerAdView.setAdSdkListener(adSdkListener);
        bannerAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(bannerAdView);
            }
        });
        decorView.addView(bannerAdView,layoutParams);
    }

    /**
     * Added full-size with default layout params on top of the decor view; the view removes itself
     * through the remove callback.
     */
    public void showSplash(AdSdkListener adSdkListener,String adRequestId, InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final SplashAdView splashAdView = new SplashAdView(activity,adRequestId,adAppIdConfig,adLists);
        splashAdView.setAdSdkListener(adSdkListener);
        splashAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(splashAdView);
            }
        });
        decorView.addView(splashAdView);
    }

    /**
     * The video view is created and given the listener but not attached to any layout; whatever
     * display it does happens inside AdVideoView.
     */
    public void showVideo(String adRequestId, InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists, AdSdkListener adSdkListener) {
        AdVideoView adVideoView = new AdVideoView(activity,adRequestId,adAppIdConfig,adLists);
        adVideoView.setAdSdkListener(adSdkListener);
    }

    /**
     * Only one plain interstitial is kept: a new one first detaches the previous view from the
     * decor view.
     */
    private void showInterstitial(String adRequestId, InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists, Position position, AdSdkListener adSdkListener) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // With a position the gravity is left at its default, and placement comes from the
        // Position passed to the view.
        if(position == null) layoutParams.gravity = Gravity.CENTER;
        if(interstitialAdView != null) {
            decorView.removeView(interstitialAdView);
        }
        interstitialAdView = new InterstitialAdView(activity,adRequestId,adAppIdConfig,adLists,position);
        interstitialAdView.setAdSdkListener(adSdkListener);
        interstitialAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(interstitialAdView);
            }
        });
        decorView.addView(interstitialAdView, layoutParams);
    }

    /**
     * Removes the first map entry whose value equals position; when two spaces share an equal
     * position only one of them is removed.
     */
    public void closeInterstitial(Position position) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if(interstitialAdView != null) {
            decorView.removeView(interstitialAdView);
            interstitialAdView.close();
            interstitialAdView = null;
        }
        if(position != null) {
            if(spacePositions != null) {
                spacePositions.values().remove(position);
            }
        }
    }

    /**
     * Same teardown as closeInterstitial, but removes the stored position by space name.
     */
    public void closeInterstitialByName(String adName) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if(interstitialAdView != null) {
            decorView.removeView(interstitialAdView);
            interstitialAdView.close();
            interstitialAdView = null;
        }
        if(adName != null) {
            if(spacePositions != null) {
                spacePositions.remove(adName);
            }
        }
    }

    /**
     * Three-level cache: ConfigStore first, then a file on external storage, then PhoneIUtils,
     * writing back to the levels below. Example: an empty store with a non-empty file returns the
     * file contents and stores them, so later calls skip the file; an empty file is refilled from
     * PhoneIUtils.
     */
    public String getImei(Activity context) {
        if(ConfigStore.getConfig("x-app-imei","").equals("")) {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), Constant.FILE_PATH);
            String imei;
            if (!file.exists() || file.length() <= 0) {
                imei = PhoneIUtils.getImei(context);
                FileUtils.writeFile(imei, file.getPath(), false);
            } else {
                imei = FileUtils.readFile(file.getPath());
                if (imei.equals("")) {
                    imei = PhoneIUtils.getImei(context);
                    FileUtils.writeFile(imei, file.getPath(), false);
                }
            }
            ConfigStore.putConfig("x-app-imei",imei);
            return imei;
        }
        return ConfigStore.getConfig("x-app-imei","");
    }

    public String getUserToken() {
        return ConfigStore.getConfig("userToken","");
    }

    /**
     * Prefers the key from the current initialization reply, then the copy persisted by that
     * branch, otherwise an empty string.
     */
    public String getPublicKey() {
        if(initParams != null && initParams.getData() != null) {
            return initParams.getData().getPublicKey();
        }
        if(!ConfigStore.getConfig("ad_publicKey","").equals("")) {
            return ConfigStore.getConfig("ad_publicKey","");
        }
        return "";
    }

    public MLUserParams getUserParams() {
        return userParams;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public long getServerTime() {
        if(initParams != null && initParams.getTime() != 0) {
            return initParams.getTime();
        }
        return 0;
    }

    /**
     * Returns the extInfo string from initialization; initParams.getData() is assumed non-null
     * once initParams exists, which the init branch guarantees by setting data before returning.
     */
    public String getAppAccessKey() {
        if(initParams != null && !initParams.getData().getExtInfo().equals("")) {
            return initParams.getData().getExtInfo();
        }
        return "";
    }

    /**
     * These getters read sdkParams, so they return empty or 0 until ensureSdkParams has run, which
     * init2 does first.
     */
    public String getAppKey() {
        if(sdkParams != null && sdkParams.contains("AppKey")) {
            return sdkParams.getString("AppKey");
        }
        return "";
    }

    public int getAppId() {
        if(sdkParams != null && sdkParams.contains("AppId")) {
            return sdkParams.getInt("AppId");
        }
        return 0;
    }

    public String getPackageName() {
        if(sdkParams != null && sdkParams.contains("PackageName")) {
            return sdkParams.getString("PackageName");
        }
        return "";
    }

    public String getPackId() {
        if(sdkParams != null && sdkParams.contains("Packid")) {
            return sdkParams.getString("Packid");
        }
        return "";
    }

    public String getAppName() {
        if(sdkParams != null && sdkParams.contains("AppName")) {
            try {
                // Reinterprets the value's ISO-8859-1 bytes as GBK, recovering Chinese text that
                // was read in as one byte per character; the fallback to an empty string only
                // covers an unsupported charset.
                return new String(sdkParams.getString("AppName").getBytes("ISO-8859-1"), "GBK");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Always builds a fresh MLSDKParams from the properties file; ensureSdkParams is the cached
     * entry point.
     */
    public MLSDKParams loadSdkParams(Context context) {
        Map<String, String> configs = PropertiesUtils.loadProperties(context, "mlad_developer_config.properties");
        return new MLSDKParams(configs);
    }

    /**
     * Loads only once per process; later calls keep the first result even with a different
     * context.
     */
    public void ensureSdkParams(Context context) {
        if(sdkParams == null) {
            sdkParams = loadSdkParams(context);
        }
    }

    /**
     * The profile getters return an empty string both when no user is logged in and when the field
     * is blank; the setters do nothing without userParams.
     */
    public String getRealName() {
        if(userParams != null && !TextUtils.isEmpty(userParams.getData().getRealnameInfo().getFullname())) {
            return userParams.getData().getRealnameInfo().getFullname();
        }
        return "";
    }

    public void setRealName(String fullname) {
        if(userParams != null) {
            userParams.getData().getRealnameInfo().setFullname(fullname);
        }
    }

    public String getIdCard() {
        if(userParams != null && !TextUtils.isEmpty(userParams.getData().getRealnameInfo().getIdCard())) {
            return userParams.getData().getRealnameInfo().getIdCard();
        }
        return "";
    }

    public void setIdCard(String idCard) {
        if(userParams != null) {
            userParams.getData().getRealnameInfo().setIdCard(idCard);
        }
    }

    public String getPhoneCode() {
        if(userParams != null && !TextUtils.isEmpty(userParams.getData().getPhoneInfo().getPhoneCode())) {
            return userParams.getData().getPhoneInfo().getPhoneCode();
        }
        return "";
    }

    public void setPhoneCode(String phoneCode) {
        if(userParams != null) {
            userParams.getData().getPhoneInfo().setPhoneCode(phoneCode);
        }
    }

    public String getPhoneNumber() {
        if(userParams != null && !TextUtils.isEmpty(userParams.getData().getPhoneInfo().getPhoneNumber())) {
            return userParams.getData().getPhoneInfo().getPhoneNumber();
        }
        return "";
    }

    /**
     * Calls PhoneIUtils.getDeviceId twice and returns the second result when the first is
     * non-empty.
     */
    public String getDeviceId() {
        if(!PhoneIUtils.getDeviceId().equals("")) {
            return PhoneIUtils.getDeviceId();
        }
        return "";
    }

    public void setPhoneNumber(String phoneNumber) {
        if(userParams != null) {
            userParams.getData().getPhoneInfo().setPhoneNumber(phoneNumber);
        }
    }

    private String pendingKey = null;
    /**
     * Must be true, together with loginType 1, for the WeChat auth broadcast to trigger a bind;
     * bindAccount and the withdraw prompt set it, and nothing in this class resets it afterwards.
     */
    private boolean externalBind = false;
    /**
     * Requires a parsed login or refresh result; the params are passed to UserInfoActivity as an
     * intent extra under "data".
     */
    public void openWithdrawal(MLWithdrawalParams mlWithdrawalParams) {
        if(getUserParams() == null) {
            Toast.makeText(activity,"请登录后进入",Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("data",mlWithdrawalParams);
        activity.startActivity(intent);
    }

    /**
     * Reads the four keys by name; a missing gateway key makes withdraw fail when it compares the
     * null gateway.
     */
    public void withdrawWithParams(Map<String, String> params,WithdrawalCallBackListener listener) {
        withdraw(activity,params.get("money"),params.get("cashId"),params.get("gateway"),params.get("extData"),listener);
    }

    /**
     * The listener is stored before the type switch, and the WeChat receiver reports share success
     * or failure to it. Types 1 and 2 need a logged-in user because the link contains the user
     * code; types 3 and 4 share an image and do not.
     */
    public void share(int type, MLShareParams mlShareParams, AdShareListener adShareListener) {
        shareListener = adShareListener;
        switch (type) {
            case 1:
                if(getUserParams() == null) {
                    Toast.makeText(activity,"请登录后分享",Toast.LENGTH_LONG).show();
                    return;
                }
                // Link is the picture server base followed by appId, a slash and the user code:
                // appId 12 with user code "ab" gives base + "12/ab".
                ShareHelper.shareLinkToSession(activity,mlShareParams.getTitle(), Constant.BASE_PIC_SERVER_URL + getAppId() + "/" + getUserParams().getData().getUserCode(),mlShareParams.getContent(),mlShareParams.getThumb());
                break;
            case 2:
                if(getUserParams() == null) {
                    Toast.makeText(activity,"请登录后分享",Toast.LENGTH_LONG).show();
                    return;
                }
                ShareHelper.shareLinkToTimeline(activity,mlShareParams.getTitle(), Constant.BASE_PIC_SERVER_URL + getAppId() + "/" + getUserParams().getData().getUserCode(),mlShareParams.getContent(),mlShareParams.getThumb());
                break;
            case 3:
                ShareHelper.shareImageToTimeline(activity,mlShareParams.getPic());
                break;
            case 4:
                ShareHelper.shareImageToSession(activity,mlShareParams.getPic());
                break;
        }
    }

    /**
     * The listener is stored first so both the invitation branch and the merge branch of the
     * handler can reach it.
     */
    public void bindInvitation(Map<String, String> params,BindInvitationListener listener) {
        bindInvitationListener = listener;
        requestInvitation(params);
    }

    /**
     * Only "code" and "source" are copied from params; other keys are ignored.
     */
    public void requestInvitation(Map<String, String> params) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("code",params.get("code"));
        dataMap.put("source",params.get("source"));
        postAsync(Constant.BASE_SERVER_URL, ApiUtils.buildSignedQuery(dataMap, Constant.INVITATION_SERVICE), Constant.INVITIONCODE);
    }

    public void setExternalBind(boolean externalBind) {
        this.externalBind = externalBind;
    }

    public boolean isExternalBind() {
        return externalBind;
    }

    /**
     * Prepares the receiver state for a bind, then launches the template; the bind result reaches
     * mBindListener through the bind branch of the handler.
     */
    public void bindAccount(BindListener mBindListener) {
        this.bindListener = mBindListener;
        externalBind = true;
        loginType = 1;
        TemplateLauncher.launch(activity);
    }

    /**
     * 显示登录浮层
     *
     * @param adLoginListener
     */
    public void loginWithLoginView(AdLoginListener adLoginListener) {
        // Shows the overlay and returns; the login result arrives through thirdLoginListener once
        // the WeChat auth broadcast leads to a login.
        this.thirdLoginListener = adLoginListener;
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        // Margins in LayoutParams are in pixels, so the 50 gap varies in size with screen density.
        layoutParams.bottomMargin = 50;
        // Kept in a field so the WeChat receiver can remove the overlay after a successful
        // third-party login.
        loginView = new LoginKuyouView(activity);
        loginView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(loginView);
            }
        });
        decorView.addView(loginView, layoutParams);
    }

    /**
     * Held so unregisterWechatReceiver can remove the same instance; registering twice replaces
     * the field, and only the newer receiver can then be unregistered.
     */
    private BroadcastReceiver wechatReceiver;

    /**
     * Must be registered before the template or share flow fires its local broadcast, otherwise
     * auth codes and share results are not received.
     */
    public void registerWechatReceiver() {
        wechatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Constant.WECHAT_SHARE_SUCCESS_ACTION)) {
                    if(shareListener != null) {
                        shareListener.onSuccess();
                    }
                } else if (intent.getAction().equals(Constant.WECHAT_SHARE_FAIL_ACTION)) {
                    if(shareListener != null) {
                        shareListener.onFail();
                    }
                } else if(intent.getAction().equals(Constant.WECHAT_AUTH_ACTION)){
                    String weChatCode = intent.getStringExtra("WeChatCode");
                    // Login mode: loginWithChannel replaces loginListener with the anonymous one
                    // below, while thirdLoginListener, set by loginWithTemplate or
                    // loginWithLoginView, still receives the result.
                    if(loginType == 0) {
                        loginWithChannel("WeChat",weChatCode,new AdLoginListener() {
                            @Override
                            public void onSuccess(MLADLoginParams mladLoginParams) {
                                Toast.makeText(activity,"第三方登录成功",Toast.LENGTH_LONG).show();
                                if (loginView != null) {
                                    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                                    decorView.removeView(loginView);
                                }
                            }
                        });
                    } else if(loginType == 1) {
                        // Bind mode only acts when externalBind is set; with loginType 1 and
                        // externalBind false the auth code is ignored.
                        if(externalBind) {
                            bindWithChannel("WeChat",weChatCode,bindListener);
                        }
                    }
                }
            }
        };
        // Listens only for the three WeChat actions, through LocalBroadcastManager, so only
        // broadcasts sent inside this app reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.WECHAT_SHARE_SUCCESS_ACTION);
        intentFilter.addAction(Constant.WECHAT_SHARE_FAIL_ACTION);
        intentFilter.addAction(Constant.WECHAT_AUTH_ACTION);
        LocalBroadcastManager.getInstance(activity).registerReceiver(wechatReceiver , intentFilter);
    }

    /**
     * Unregisters whichever receiver was registered last using the same activity-based manager;
     * call it when the host activity no longer needs WeChat results.
     */
    public void unregisterWechatReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(wechatReceiver);
    }
}

/*
 * Shows the signed-in user's profile, coin and money balances and invite code, and fills a banner
 * slot with an ad chosen by the server. onCreate reads withdrawal params from the launching
 * intent, requests the ad configuration and registers a local receiver that closes the screen on
 * an "exit" broadcast and refreshes the balances on a receive broadcast. Network calls run on
 * background threads and hand their replies to messageHandler on the main thread, which decrypts
 * the "enc" field and branches on the message type. An ad-config reply fills adConfigQueue, and
 * loadNextAd walks that queue, trying ByteDance express banners and GDT native ads in turn until
 * one loads. Submitting an invite code may need an extra round trip that the server directs before
 * the final result is shown.
 */
package com.ml.mladsdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.CSJTTAdManagerHolder;
import com.ml.mladsdk.config.ChannelBean;
import com.ml.mladsdk.config.ConfigBean;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.MLADDataBean;
import com.ml.utils.ApiUtils;
import com.ml.utils.DensityUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {
    private CircleImageView headImage;
    private TextView nameText;
    private TextView inviteCodeText;
    private TextView copyText;
    private TextView coinText;
    private TextView moneyText;
    private TextView coinNameText;
    private TextView moneyNameText;
    private ImageView withdrawalButton;
    private ImageView settingButton;
    /**
     * Registered in onCreate and unregistered in onDestroy with the same LocalBroadcastManager, so
     * the two calls must stay paired.
     */
    private BroadcastReceiver localReceiver;
    /**
     * Read from the launching intent. It feeds the balance texts and the ad space name, and it is
     * passed unchanged to WithdrawalActivity, so it may be null there too.
     */
    private MLWithdrawalParams withdrawalParams;
    private LinearLayout bannerContainer;
    TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private NativeAD nativeAd;
    private ImageView coverImage;
    private TextView appNameText;
    private TextView appTitleText;
    /**
     * The entry being tried now. It is kept after the queue empties so that the final "error" log
     * and the show and click logs can name its configId.
     */
    private AdConfigListBean currentConfig;
    /**
     * Set from each ad-config reply and sent with every ad log of that round.
     */
    private String adRequestId;
    /**
     * Remaining ad configs in server order. loadNextAd takes entries from the front, and each new
     * config reply replaces the whole list.
     */
    private List<AdConfigListBean> adConfigQueue = new ArrayList<>();
    /**
     * The most recent invite dialog. A successful bind dismisses this one.
     */
    private Dialog inviteDialog;
    private View inviteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        inviteCodeText = findViewById(R.id.tv_code);
        copyText = findViewById(R.id.tv_copy);
        coinText = findViewById(R.id.tv_coin);
        moneyText = findViewById(R.id.tv_money);
        coinNameText = findViewById(R.id.tv_coin_name);
        moneyNameText = findViewById(R.id.tv_money_name);
        withdrawalButton = findViewById(R.id.iv_withdrawal);
        settingButton = findViewById(R.id.iv_setting);
        bannerContainer = findViewById(R.id.banner_view);
        appNameText = findViewById(R.id.tv_app_name);
        coverImage = findViewById(R.id.iv_cover);
        appTitleText = findViewById(R.id.tv_app_title);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inviteView = findViewById(R.id.tv_invite);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDialog();
            }
        });
        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the same params this screen received, so WithdrawalActivity gets null
                // if the intent had none.
                Intent intent = new Intent(UserInfoActivity.this,WithdrawalActivity.class);
                intent.putExtra("data",withdrawalParams);
                startActivity(intent);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this,SettingActivity.class);
                startActivity(intent);
            }
        });
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // Reads the code from the SDK's user params at click time, not from the label on
                // screen.
                ClipData mClipData = ClipData.newPlainText("Label", MLADSDK.getInstance().getUserParams().getData().getUserCode());
                cm.setPrimaryClip(mClipData);
                Toast.makeText(UserInfoActivity.this,"已复制到粘贴板",Toast.LENGTH_SHORT).show();
            }
        });
        withdrawalParams =  (MLWithdrawalParams) getIntent().getSerializableExtra("data");
        // Without params the balance texts keep their layout values and no ad is requested.
        if (withdrawalParams != null){
            coinText.setText(withdrawalParams.getCurrentCoinDict().getCoinAmount());
            moneyText.setText(withdrawalParams.getCurrentMoneyDict().getMoneyAmount());
            coinNameText.setText(withdrawalParams.getCurrentCoinDict().getCoinName());
            moneyNameText.setText(withdrawalParams.getCurrentMoneyDict().getMoneyName());
            // The ad space name taken from the params selects which ad configuration the server
            // returns.
            requestAdConfig(withdrawalParams.getAdName());
        }
        registerLocalReceiver();
        // Hidden after its click listener is set. The listener stays attached.
        inviteView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    private void  registerLocalReceiver(){
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The bind_success broadcast that messageHandler sends after a 200 invite reply
                // also uses SEND_ACTION and reaches this receiver, but only type "exit" does
                // anything here.
                if (intent.getAction().equals(Constant.SEND_ACTION)){
                    if (intent.getStringExtra("type").equals("exit")){
                        finish();
                    }
                }else if (intent.getAction().equals(Constant.RECEIVE_ACTION)){
                    // Only num and balance are shown. The name and reason extras are not read.
                    String num = intent.getStringExtra("num");
                    String balance = intent.getStringExtra("balance");
                    coinText.setText(num);
                    moneyText.setText(balance);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.SEND_ACTION);
        intentFilter.addAction(Constant.RECEIVE_ACTION);
        // Local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
    }


    /**
     * The reply comes back as the Constant.ADCODE message type, and its handling replaces
     * adConfigQueue and starts loadNextAd.
     */
    public void requestAdConfig(String spaceName) {
        HashMap<String,String > dataMapHashMap = new HashMap<>();
        dataMapHashMap.put("spaceName",spaceName);
        // buildSignedQuery turns the map and the service name into the post body that requestHttp
        // sends.
        sendRequest(Constant.BASE_SERVER_URL,ApiUtils.buildSignedQuery(dataMapHashMap,Constant.AD_SERVICE),Constant.ADCODE);
    }
    /**
     * Called from the invite dialog with the trimmed code. The reply arrives as the
     * Constant.INVITIONCODE message type.
     */
    public void submitInviteCode(String code) {
        HashMap<String,String > dataMapHashMap = new HashMap<>();
        dataMapHashMap.put("code",code);
        dataMapHashMap.put("source","");
        sendRequest(Constant.BASE_SERVER_URL,ApiUtils.buildSignedQuery(dataMapHashMap,Constant.INVITATION_SERVICE),Constant.INVITIONCODE);
    }

    /**
     * Runs the HTTP call on a new thread for each request and posts the raw reply to
     * messageHandler, tagged with type in message.what, so all handling happens on the main
     * thread. On failure nothing is posted. Only invite-code requests show a retry toast, and that
     * toast has to go through runOnUiThread because this is a worker thread.
     */
    private void sendRequest(final String url, final String post, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiUtils.requestHttp(url,post);
                    Message message = new Message();
                    message.what = type;
                    message.obj = result;
                    messageHandler.sendMessage(message);
                }catch (Exception e){
                    if (type == Constant.INVITIONCODE){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UserInfoActivity.this,"提交失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Works like sendRequest but also carries extra in the message bundle under "extra", which the
     * handler later merges into the callback request. A failure shows a toast only for
     * LOOPCALLBACKOTHER requests.
     */
    private void sendRequestWithExtra(final String url, final String post, final String extra, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiUtils.requestHttp(url,post);
                    Message message = new Message();
                    message.what = type;
                    message.obj = result;
                    Bundle bundle = new Bundle();
                    bundle.putString("extra",extra);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }catch (Exception  e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (type == Constant.LOOPCALLBACKOTHER){
                                Toast.makeText(UserInfoActivity.this,"提交失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        // The handler is created while the activity's fields are set up on the main thread, so it
        // handles messages there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // decodeEnc stays empty when the reply is not JSON or has no "enc". The branches that
            // parse it then throw a JSONException, which they only log.
            String decodeEnc = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("enc")){
                    String enc = jsonObject.getString("enc");
                    // A missing "sign" key throws and skips decryption, but its value is not used.
                    jsonObject.getString("sign");
                    decodeEnc = ApiUtils.decryptContent(enc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Branches on the type set by sendRequest or sendRequestWithExtra.
            switch (msg.what){
                // Invite-result reply. Result 3001 asks for an extra round trip: the server
                // supplies a url, a post body and extData, and the follow-up request goes out with
                // extData attached. Result 200 means the code was bound. Any other result shows
                // the server's msg.
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject(decodeEnc);
                        int code = jsonObject.getInt("result");
                        if (code == 3001){
                            String extData = jsonObject.getJSONObject("data").getString("extData");
                            sendRequestWithExtra(jsonObject.getJSONObject("data").getString("url"),jsonObject.getJSONObject("data").getString("postData"),extData,Constant.LOOPCALLBACKOTHER);
                        }else if (code == 200){
                            // inviteDialog is always set by this point, because the submit button
                            // that sends the code lives inside it.
                            inviteDialog.dismiss();
                            // Tells other screens listening on SEND_ACTION that binding succeeded.
                            Intent intent = new Intent();
                            intent.setAction(Constant.SEND_ACTION);
                            intent.putExtra("type","bind_success");
                            LocalBroadcastManager.getInstance(UserInfoActivity.this).sendBroadcast(intent);
                            String tip = jsonObject.getString("msg");
                            Toast.makeText(UserInfoActivity.this,tip,Toast.LENGTH_SHORT).show();
                        }else {
                            String tip = jsonObject.getString("msg");
                            Toast.makeText(UserInfoActivity.this,tip,Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Ad-config reply. Every key read below is required: a missing one throws, the
                // whole reply is dropped and no ad loads.
                case 1:
                    MLADParams mladParams = new MLADParams();
                    try {
                        JSONObject jsonObject = new JSONObject(decodeEnc);
                        mladParams.setResult(jsonObject.getInt("result"));
                        mladParams.setMsg(jsonObject.getString("msg"));
                        mladParams.setRequestId(jsonObject.getString("requestId"));
                        mladParams.setTime(jsonObject.getLong("time"));
                        MLADDataBean mladDataBean = new MLADDataBean();
                        mladDataBean.setAdType(jsonObject.getJSONObject("data").getString("adType"));
                        mladDataBean.setSpaceId(jsonObject.getJSONObject("data").getString("spaceId"));
                        mladDataBean.setSpaceName(jsonObject.getJSONObject("data").getString("spaceName"));
                        mladDataBean.setAdRequestId(jsonObject.getJSONObject("data").getString("adRequestId"));
                        // Each adConfigList entry becomes one AdConfigListBean holding its channel
                        // and config. The entries keep server order, which is the fallback order
                        // that loadNextAd follows.
                        List<AdConfigListBean> adConfigLists = new ArrayList<>();
                        JSONArray adConfigList = jsonObject.getJSONObject("data").getJSONArray("adConfigList");
                        for (int i = 0;i<adConfigList.length();i++){
                            AdConfigListBean adConfigListBean = new AdConfigListBean();
                            JSONObject object = (JSONObject) adConfigList.get(i);
                            adConfigListBean.setConfigId(object.getString("configId"));
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setId(object.getJSONObject("channel").getString("Id"));
                            channelBean.setAppId(object.getJSONObject("channel").getString("AppId"));
                            channelBean.setName(object.getJSONObject("channel").getString("Name"));
                            channelBean.setCName(object.getJSONObject("channel").getString("CName"));
                            channelBean.setChannelClass(object.getJSONObject("channel").getString("ChannelClass"));
                            channelBean.setChannelConfig(object.getJSONObject("channel").getString("ChannelConfig"));
                            channelBean.setDescription(object.getJSONObject("channel").getString("Description"));
                            adConfigListBean.setChannel(channelBean);
                            ConfigBean configBean = new ConfigBean();
                            configBean.setCodeId(object.getJSONObject("config").getString("CodeId"));
                            configBean.setOrientation(object.getJSONObject("config").getString("Orientation"));
                            adConfigListBean.setConfig(configBean);
                            adConfigLists.add(adConfigListBean);
                        }
                        mladDataBean.setAdConfigList(adConfigLists);
                        mladParams.setData(mladDataBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A parsed reply whose result is not 200 also stops here and leaves the
                    // previous queue untouched.
                    if (mladParams.getResult() != 200)
                        return;
                    adRequestId = mladParams.getData().getAdRequestId();
                    // The queue is replaced, not appended to, so a later config reply restarts the
                    // chain from its own first entry.
                    adConfigQueue.clear();
                    adConfigQueue.addAll(mladParams.getData().getAdConfigList());
                    loadNextAd();
                    break;
                // Reply to the follow-up request sent for result 3001. The raw reply, not
                // decodeEnc, is flattened into a map, and then the keys of extra are added on top,
                // so extra wins on a clash. For example, reply {"a":"1","b":"2"} with extra
                // {"b":"9"} gives a=1 and b=9. Nested values become their JSON text through
                // toString.
                case 5:
                    final String extra = msg.getData().getString("extra");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        HashMap<String,String> dataMapHashMap = new HashMap<>();
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            String value = jsonObject.get(key).toString();
                            dataMapHashMap.put(key, value);
                        }
                        JSONObject jsonExtra = new JSONObject(extra);
                        Iterator iteratorExtra = jsonExtra.keys();
                        while (iteratorExtra.hasNext()) {
                            String key = iteratorExtra.next().toString();
                            String value = jsonExtra.get(key).toString();
                            dataMapHashMap.put(key, value);
                        }
                        // The merged map is signed for the "g1/callback" service and sent as an
                        // invite-code request. Its reply therefore comes back through the
                        // invite-result branch and can end in the 200 toast or in another 3001
                        // round.
                        sendRequest(Constant.BASE_SERVER_URL,ApiUtils.buildSignedQuery(dataMapHashMap,"g1/callback"),Constant.INVITIONCODE);
                    } catch (JSONException e) {
                        Toast.makeText(UserInfoActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Runs each time the screen starts, so the avatar and name follow the SDK's current user
     * params.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21 (LOLLIPOP) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
        if (MLADSDK.getInstance().getUserParams() != null){
            // An empty avatar URL leaves the current image in place.
            if (!MLADSDK.getInstance().getUserParams().getData().getAvatar().equals("")){
                Glide.with(this).load(MLADSDK.getInstance().getUserParams().getData().getAvatar()).into(headImage);
            }
            // The nickname is preferred. An empty nickname falls back to the user name.
            if (!MLADSDK.getInstance().getUserParams().getData().getNickName().equals("")){
                nameText.setText(MLADSDK.getInstance().getUserParams().getData().getNickName());
            }else {
                nameText.setText(MLADSDK.getInstance().getUserParams().getData().getUserName());
            }
            inviteCodeText.setText("邀请码:"+MLADSDK.getInstance().getUserParams().getData().getUserCode());
        }
    }
    /**
     * Builds a new dialog on every call and stores it in inviteDialog, so the success branch
     * dismisses the most recent one.
     */
    private void showInviteDialog(){
        inviteDialog = new Dialog(this, R.style.ChooseImageDialogTheme);
        View view = View.inflate(this,R.layout.dialog_code, null);
        final EditText et_code = view.findViewById(R.id.et_code);
        View btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace is not sent. Otherwise the trimmed code
                // is submitted, and the dialog stays open until a 200 reply arrives.
                if (et_code.getText().toString().trim().equals("")){
                    Toast.makeText(UserInfoActivity.this,"请输入邀请码",Toast.LENGTH_SHORT).show();
                    return;
                }
                submitInviteCode(et_code.getText().toString().trim());
            }
        });
        inviteDialog.setContentView(view);
        inviteDialog.show();
    }
    /**
     * Takes the head of the queue and tries it. ByteDance failures and a GDT no-ad call back here to
     * try the next entry, and unknown channel classes are skipped, so a chain that finds no ad
     * ends in an "error" log.
     */
    private void loadNextAd(){
        // Read before the empty check, so the SDK's init params must be present even when the
        // queue is empty.
        InitParams.InitData.PlatformChannels appIdConfig = MLADSDK.getInstance().getInitParams().getData().getAdChannels();
        if (adConfigQueue == null || adConfigQueue.size() == 0){
            // When the queue runs dry, one "error" log is uploaded for the last entry tried. If no
            // entry was ever tried, currentConfig is null and nothing is logged.
            if (currentConfig != null)
            MLADSDK.getInstance().uploadAdLog(adRequestId,currentConfig.getConfigId(),"error");
            return;
        }
        currentConfig = adConfigQueue.get(0);
        // The head is taken off before loading, so a callback that calls loadNextAd again moves on
        // to the next entry instead of retrying this one.
        adConfigQueue.remove(currentConfig);
        // The channel class picks the SDK and its app id from the init params, and the entry's
        // CodeId is the slot id. Example with queue [GDT, X, ByteDance]: GDT is tried first. If it
        // has no ad, X is skipped at once and ByteDance is tried. If ByteDance also fails, the
        // empty queue logs "error" with ByteDance's configId.
        if (currentConfig.getChannel().getChannelClass().equals("ByteDance")){
            loadBannerAd(appIdConfig.getByteDance().getAppId(),currentConfig.getConfig().getCodeId());
        }else if (currentConfig.getChannel().getChannelClass().equals("GDT")){
            loadNativeAd(appIdConfig.getGdt().getAppId(),currentConfig.getConfig().getCodeId());
        }else {
            // An unknown class moves straight to the next entry without logging.
            loadNextAd();
        }
    }
    private void loadBannerAd(String appId,String codeId){
        // The slot keeps its views for a GDT fallback; onRenderSuccess clears it for a ByteDance ad.
        adNative = CSJTTAdManagerHolder.getInstance(this,appId).createAdNative(this);
        // The accepted express size is the container's current pixel size converted to dp, so it
        // follows the laid-out banner slot. Only one ad is requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DensityUtils.pxToDip(this,bannerContainer.getWidth()), DensityUtils.pxToDip(this,bannerContainer.getHeight()))
                .setImageAcceptedSize(640, 400)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error moves on to the next queued config.
                loadNextAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result counts as a failure and also falls back.
                if (ads == null || ads.size() == 0){
                    loadNextAd();
                    return;
                }
                expressAd = ads.get(0);
                // The listener is attached before render so that onRenderSuccess can place the
                // rendered view.
                bindExpressAdListener(expressAd);
                expressAd.render();
            }
        });
    }
    private void bindExpressAdListener(TTNativeExpressAd ad){
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Show and click are logged against whichever entry currentConfig holds at that
                // moment.
                MLADSDK.getInstance().uploadAdLog(adRequestId,currentConfig.getConfigId(),"click");
            }

            @Override
            public void onAdShow(View view, int type) {
                MLADSDK.getInstance().uploadAdLog(adRequestId,currentConfig.getConfigId(),"show");
            }

            // A render failure does nothing, so the chain stops here without an error log.
            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Removes the views of the GDT layout before adding the rendered banner.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
    }

    /**
     * Loads one GDT native ad and fills the views already in the banner slot: the cover image, the
     * title and description texts, and the create button inside bannerContainer.
     */
    private void loadNativeAd(String appId,String nativePosId){
        nativeAd = new NativeAD(this, appId, nativePosId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // An empty list leaves the slot as it is and, unlike onNoAD, does not try the next
                // entry.
                if (list.size()>0){
                    final NativeADDataRef nativeADDataRef = list.get(0);
                    Glide.with(UserInfoActivity.this).load(nativeADDataRef.getImgUrl()).into(coverImage);
                    Button btn_create = bannerContainer.findViewById(R.id.btn_create);
                    appTitleText.setText(nativeADDataRef.getDesc());
                    appNameText.setText(nativeADDataRef.getTitle());
                    btn_create.setText(buttonTextFor(nativeADDataRef));
                    // Reports exposure for the whole banner container as soon as it is filled.
                    nativeADDataRef.onExposured(bannerContainer);
                    // Clicks reach the SDK only from the button, not from the rest of the
                    // container.
                    btn_create.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeADDataRef.onClicked(v);
                        }
                    });

                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // No fill falls back to the next config. onADError and status changes are ignored,
                // so the button label set at load time is never refreshed.
                loadNextAd();
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

            }
        });
        // Requests a single ad.
        nativeAd.loadAD(1);
    }
    /**
     * Picks the label for the native ad's button. Ads that are not apps get "查看详情" (view details).
     * App ads get a label for their install status: 0 download, 1 launch, 2 update, 4 downloading,
     * 8 download done, 16 download failed with retry. Any other status also gets "查看详情".
     */
    private String buttonTextFor(NativeADDataRef adItem) {
        // A null ad gets a placeholder label.
        if (adItem == null) {
            return "……";
        }
        if (!adItem.isAPP()) {
            return "查看详情";
        } else {
            int status = adItem.getAPPStatus();
            switch (status) {
                case 0:
                    return "点击下载";
                case 1:
                    return "点击启动";
                case 2:
                    return "点击更新";
                case 4:
                    // Progress is added only when it is above zero: progress 37 gives "下载中37%",
                    // while progress 0 gives just "下载中".
                    return adItem.getProgress() > 0 ? "下载中" + adItem.getProgress() + "%" : "下载中";
                case 8:
                    return "下载完成";
                case 16:
                    return "下载失败,点击重试";
                default:
                    return "查看详情";
            }
        }
    }
}

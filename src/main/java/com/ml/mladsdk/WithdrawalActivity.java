/*
 * Shows the withdrawal screen. It reads an MLWithdrawalParams from the launching intent and fills
 * in the coin name, the balance and a three-column grid of cash-out options. The user picks a
 * payout channel and one option before MLADSDK.withdraw is called. The list, the chosen option and
 * the pay type live in fields shared by the click listeners. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, binds WeChat when an auth code arrives after
 * the bind area was tapped, and refreshes the balance when a new amount is broadcast.
 */
package com.ml.mladsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.mladsdk.adapter.WithdrawAdapter;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.DataBean;
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;
import com.ml.template.TemplateLauncher;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalActivity extends AppCompatActivity {

    private ImageView       ivBack;                 // 返回
    private TextView        tvName;                 // 金币名称
    private TextView        tvMyAmount;             // 我的金币数量
    private RadioGroup      rgWay;                  // 选择提现途径
    private RadioButton     rbWeixin;               // 微信
    private RadioButton     rbAlipay;               // 支付宝
    private TextView        tvBind;                 // 绑定提现
    private TextView        tvBindType;             // 绑定类型描述
    private View            viewBind;               // 绑定点击View
    private Button          btnWithdraw;            // 提现按钮
    private LinearLayout    llBing;                 // 绑定区域
    private Button          btnRecord;              // 提现记录
    private TextView        tvInstructions;         // 说明文字
    private RecyclerView    rcvContent;             // 提现金额列表
    private WithdrawAdapter adapter;                // 列表adapter

    /**
     * This is the same list object handed to WithdrawAdapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private List<DataBean> dataList = new ArrayList<>();
    /**
     * Set by the radio group listener to "WeChat" or "AliPay" and passed as the channel to
     * withdraw; the simulated click in setListeners sets it to "WeChat".
     */
    private String              payType  = null;               // 提现方式
    /**
     * The option whose check flag the item click listener set last; it stays null until the user
     * taps one, and while null the withdraw button stops with a toast.
     */
    private DataBean            selectedItem = null;           // 选中item
    private String              coinName;
    private String              coinAmount;
    private String              extData;

    private MLWithdrawalParams params;

    //广播接收器
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // initViews must run first, because setListeners attaches to the views it finds and to the
        // adapter it creates.
        initViews();
        setListeners();
        registerLocalReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册监听器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    
    /**
     * 初始化Views
     */
    private void initViews() {
        // The launcher must put the MLWithdrawalParams under the key "data"; its current coin dict
        // supplies the name and balance shown at the top.
        params = (MLWithdrawalParams) getIntent().getSerializableExtra("data");
        coinName = params.getCurrentCoinDict().getCoinName();
        coinAmount = params.getCurrentCoinDict().getCoinAmount();
        ivBack = findViewById(R.id.iv_back);
        tvName = findViewById(R.id.tv_name);
        tvMyAmount = findViewById(R.id.tv_my_amount);
        rgWay = findViewById(R.id.rg_way);
        rbWeixin = findViewById(R.id.rb_weixin);
        rbAlipay = findViewById(R.id.rb_alipay);
        tvBind = findViewById(R.id.tv_bind);
        tvBindType = findViewById(R.id.tv_bind_type);
        viewBind = findViewById(R.id.view_bind);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        llBing = findViewById(R.id.ll_bing);
        btnRecord = findViewById(R.id.btn_record);
        tvInstructions = findViewById(R.id.tv_instructions);

        tvName.setText(coinName);
        tvMyAmount.setText(coinAmount);

        if (params != null && !TextUtils.isEmpty(params.getWithdrawalInstructions())) {
            tvInstructions.setText(params.getWithdrawalInstructions());
        }

        // Missing or empty extra data becomes an empty string, so withdraw is never handed null
        // here.
        if (params != null && !TextUtils.isEmpty(params.getExtData())) {
            extData = params.getExtData();
        } else {
            extData = "";
        }

        // If the signed-in user already has a WeChat binding, the bind row reads as bound and its
        // type hint is hidden.
        if (!TextUtils.isEmpty(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat())) {
            tvBind.setText("已绑定");
            tvBindType.setVisibility(View.GONE);
        }

        rcvContent = findViewById(R.id.rcv_content);
        rcvContent.setLayoutManager(new GridLayoutManager(this, 3));
        dataList.clear();
        dataList.addAll(params.getCashoutList());
        adapter = new WithdrawAdapter(this, dataList);
        rcvContent.setAdapter(adapter);
    }

    /**
     * 注册监听器
     */
    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawalActivity.this.finish();
            }
        });

        rgWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_weixin) {
                    payType = "WeChat";
                } else if (checkedId == R.id.rb_alipay) {
                    payType = "AliPay";
                }
            }
        });

        viewBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver checks these two flags before using an incoming WeChat code to
                // bind, so they are set before the bind flow is launched.
                MLADSDK.getInstance().setLoginType(1);
                MLADSDK.getInstance().setExternalBind(false);
                TemplateLauncher.launch(WithdrawalActivity.this);
            }
        });

        adapter.setOnItemClickListener(new WithdrawAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Keeps a single selection: the tapped row is checked and remembered, and every
                // other row is cleared. For example, tapping position 2 of 4 clears rows 0, 1 and
                // 3, and then the whole grid is redrawn.
                for (int i = 0; i < dataList.size(); i++) {
                    if (i == position) {
                        dataList.get(i).setCheck(true);
                        selectedItem = dataList.get(i);
                    } else {
                        dataList.get(i).setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A channel and an amount option are both required before the request goes out;
                // either one missing stops here with a toast.
                if (payType == null) {
                    Toast.makeText(WithdrawalActivity.this, "请选择提现方式", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedItem == null) {
                    Toast.makeText(WithdrawalActivity.this, "请选择提现金额", Toast.LENGTH_LONG).show();
                    return;
                }
                MLADSDK.getInstance().setNativeType(1);
                // The option's amount and cash id are sent together with the channel string and
                // extData.
                MLADSDK.getInstance().withdraw(WithdrawalActivity.this, selectedItem.getAmount(), selectedItem.getCashId(),
                        payType, extData, new WithdrawalCallBackListener() {
                            @Override
                            public void onSuccess(String succStr) {
                                Toast.makeText(WithdrawalActivity.this, succStr, Toast.LENGTH_LONG).show();
                                //发送提现成功广播
                                Intent intent = new Intent();
                                // On success, a local broadcast of type withdrawal_success is sent
                                // on Constant.SEND_ACTION for in-process listeners, and then the
                                // screen closes.
                                intent.setAction(Constant.SEND_ACTION);
                                intent.putExtra("type", "withdrawal_success");
                                LocalBroadcastManager.getInstance(WithdrawalActivity.this).sendBroadcast(intent);
                                WithdrawalActivity.this.finish();
                            }

                            @Override
                            public void onError(String error) {
                                showTipDialog(error);
                            }
                        });

            }
        });

        // Runs after the radio group listener is set, so the simulated click checks WeChat and
        // sets payType to "WeChat" as the default.
        rbWeixin.performClick();

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record button only shows a coming-soon toast.
                Toast.makeText(WithdrawalActivity.this, "该功能即将开放", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the error text in a TipDialog with no title and no cancel button; both submit and
     * cancel just dismiss it.
     */
    private void showTipDialog(String tip) {
        final TipDialog tipDialog = new TipDialog(this);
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
     * 注册广播
     */
    private void registerLocalReceiver() {
        //新建监听器
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // An auth code is used for binding only when login type is 1 and the bind is not
                // external, which is exactly the state the viewBind listener sets.
                if (intent.getAction().equals(Constant.WECHAT_AUTH_ACTION)) {
                    String weChatCode = intent.getStringExtra("WeChatCode");
                    if (MLADSDK.getInstance().getLoginType() == 1 && !MLADSDK.getInstance().isExternalBind()) {
                        MLADSDK.getInstance().bindWithChannel("WeChat", weChatCode, new BindListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(WithdrawalActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                                // A successful bind hides the whole bind area; a failed one shows
                                // it again along with the error toast.
                                llBing.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(WithdrawalActivity.this, error, Toast.LENGTH_LONG).show();
                                llBing.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else if (intent.getAction().equals(Constant.RECEIVE_ACTION)) {
                    // A balance update carries the new amount as the string extra "num", which is
                    // shown as is.
                    String num = intent.getStringExtra("num");

                    tvMyAmount.setText(num);
                }
            }
        };
        //绑定Action
        IntentFilter intentFilter = new IntentFilter();
        // Only these two actions reach onReceive, and because LocalBroadcastManager is used, only
        // broadcasts sent within this app's process arrive.
        intentFilter.addAction(Constant.WECHAT_AUTH_ACTION);
        intentFilter.addAction(Constant.RECEIVE_ACTION);
        //注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }
}

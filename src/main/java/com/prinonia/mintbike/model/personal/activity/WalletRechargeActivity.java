/*
 * Lets the user top up their wallet balance by picking a preset amount or typing one, then paying
 * through WeChat or Alipay. The Amount field holds the chosen value as text. Preset buttons set
 * it, while focusing or tapping the input clears the presets and resets it to "0". The recharge
 * button validates the amount and asks the server for a payment order. Server replies and Alipay's
 * result are posted to mHandler, which starts the payment or shows the outcome. WeChat's outcome
 * instead arrives as a BACK_WEIXINPAY_BALANCE broadcast, registered in initData and unregistered
 * in onDestroy. The recharge button is made unclickable while a payment is under way and
 * re-enabled on the failure paths.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.PayResult;
import com.prinonia.mintbike.bean.WeiXinBill;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.LoginActivity;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.basics.DensityDpToPx;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.wechatshare.WechatShareManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @描述：钱包  充值界面
 */
public class WalletRechargeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    //充值协议
    private TextView btn_Charge_Agreement;
    //立即充值
    private Button btn_BalanceRecharge;
    //支付方式
    private RadioGroup PaymentMethod_RadioGroup;
    //微信
    private RadioButton mRb_weixin;
    private TextView mWeixin_img;
    //支付宝
    private RadioButton mRb_zhifubao;
    //充值金额文本框
    private EditText et_RechargeAmount;
    //金额单选组
    private RadioGroup RGroup_Price;
    //10 20 50 100
    private RadioButton rb_Ten, rb_Twenty, rb_Fifty, rb_hundred;
    //充值金额
    private String Amount = "20";
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries Alipay's result map, GET_ORDER_INFO_FLAG
     * the Alipay order string, and GET_WEIXIN_BILL a WeiXinBill.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int GET_ORDER_INFO_FLAG = 2;
    private static final int GET_WEIXIN_BILL = 3;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.refill_the_account)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_recharge;
    }

    @Override
    protected void initView() {
        btn_Charge_Agreement = (TextView) findViewById(R.id.btn_Charge_Agreement);
        btn_BalanceRecharge = (Button) findViewById(R.id.btn_BalanceRecharge);
        PaymentMethod_RadioGroup = (RadioGroup) findViewById(R.id.PaymentMethod_RadioGroup);
        mRb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        mRb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
        et_RechargeAmount = (EditText) findViewById(R.id.et_RechargeAmount);
        RGroup_Price = (RadioGroup) findViewById(R.id.RGroup_Price);
        rb_Ten = (RadioButton) findViewById(R.id.rb_Ten);
        rb_Twenty = (RadioButton) findViewById(R.id.rb_Twenty);
        // Preselected so the screen opens matching Amount's default of "20".
        rb_Twenty.setChecked(true);
        rb_Fifty = (RadioButton) findViewById(R.id.rb_Fifty);
        rb_hundred = (RadioButton) findViewById(R.id.rb_hundred);
        mWeixin_img = (TextView) findViewById(R.id.weixin_img);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // A 50dp vertical offset converted to pixels for this screen's density.
        int height = DensityDpToPx.dpToPx(this, 50);

        RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rb_Twenty.getLayoutParams();
        // rb_Twenty and rb_hundred are pushed right by half the display width and pulled up by
        // 50dp. For example, on a display 1080 pixels wide the left margin is 540 pixels.
        params.setMargins(width / 2, -height, 0, 0);
        rb_Twenty.setLayoutParams(params);

        RadioGroup.LayoutParams paramsTwo = (RadioGroup.LayoutParams) rb_hundred.getLayoutParams();
        paramsTwo.setMargins(width / 2, -height, 0, 0);
        rb_hundred.setLayoutParams(paramsTwo);
        // The listeners are attached only after every view above has been looked up.
        init();
    }

    private void init() {
        et_RechargeAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // clearCheck notifies RGroup_Price's listener, which hides the keyboard, empties
                // the field and hides the cursor. The following lines then turn the cursor and
                // keyboard back on, so this order must be kept.
                if (hasFocus) {
                    //获得焦点
                    Log.e("WalletRechargeActivity:", "获得焦点");
                    Log.e("WalletRechargeActivity", "--" + Amount);
                    RGroup_Price.clearCheck();
                    et_RechargeAmount.setCursorVisible(true);
                    et_RechargeAmount.setHint("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // Set after clearCheck, because the check listener leaves Amount untouched for
                    // a cleared group. A "0" with an empty field later reads as nothing chosen.
                    Amount = "0";
                } else {
                    //失去焦点
                    et_RechargeAmount.setHint(getString(R.string.at_least_10_yuan));
                    Log.e("WalletRechargeActivity:", "失去焦点");
                }
            }
        });

        RGroup_Price.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_RechargeAmount.getWindowToken(), 0); //强制隐藏键盘
                // Emptying the field is what marks a preset as active, because the recharge check
                // looks at the field before it looks at Amount.
                et_RechargeAmount.setText("");
                et_RechargeAmount.setCursorVisible(false);
                int radioButtonId = group.getCheckedRadioButtonId();
                Log.e("WalletRechargeActivity:", "按钮");
                // After clearCheck the id is -1 and falls to default, so Amount keeps whatever it
                // held until the caller overwrites it.
                switch (radioButtonId) {
                    case R.id.rb_Ten:
                        //十元
                        Amount = "10";
                        break;

                    case R.id.rb_Twenty:
                        //二十元
                        Amount = "20";
                        break;

                    case R.id.rb_Fifty:
                        //五十元
                        Amount = "50";
                        break;

                    case R.id.rb_hundred:
                        //一百元
                        Amount = "100";
                        break;

                    default:
                        break;
                }
            }
        });

        PaymentMethod_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) WalletRechargeActivity.this.findViewById(radioButtonId);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Success and pending both close the screen. Any other status leaves it open
                    // with the button already re-enabled by select2AliaPay, so the user can try
                    // again.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.e(TAG, payResult.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    System.out.println(resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WalletRechargeActivity.this, R.string.payment_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) { // 判断resultStatus 为"8000"则代表支付结果待确认
                        Toast.makeText(WalletRechargeActivity.this, R.string.confirmation_of_payment_results, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(WalletRechargeActivity.this, R.string.payment_failure, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case GET_ORDER_INFO_FLAG: {
                    // The loading dialog shown in getPayInfo is still up at this point;
                    // select2AliaPay dismisses it.
                    String orderInfo = (String) msg.obj;
                    //调起支付宝支付
                    select2AliaPay(orderInfo);
                    break;
                }
                case GET_WEIXIN_BILL: {
                    // The bill object comes straight from getWeiXinPayInfo's server reply.
                    WeiXinBill weiXinBill = (WeiXinBill) msg.obj;
                    // 调起微信支付
                    wechatPay(weiXinBill);
                    break;
                }

                default:
                    break;
            }
        }
    };


    @Override
    protected void initData() {
        Constants.weixinDepositFromWhere = 3;
        // 注册广播 微信支付成功与否
        registerReceiver(weixinPayBalanceReceiver, new IntentFilter("BACK_WEIXINPAY_BALANCE"));
    }

    /**
     * 微信支付结果广播
     */
    private BroadcastReceiver weixinPayBalanceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only success, general error and user cancel are acted on. Success closes the screen,
            // and the two failure codes show a toast and re-enable the recharge button that was
            // disabled before the order request.
            int errCode = intent.getIntExtra("errCode", -1);
            ULog.e(TAG, "errCode = " + errCode);
            String result = "";
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = getString(R.string.payment_success);
                    showToast(result);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = getString(R.string.payment_failure);
                    showToast(result);
                    btn_BalanceRecharge.setClickable(true);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = getString(R.string.cancel_the_payment);
                    showToast(result);
                    btn_BalanceRecharge.setClickable(true);
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
        btn_Charge_Agreement.setOnClickListener(this);
        btn_BalanceRecharge.setOnClickListener(this);
        et_RechargeAmount.setOnClickListener(this);
        et_RechargeAmount.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        // Used only by the agreement case; the other cases ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.et_RechargeAmount:
                //输入框
                Log.e("WalletRecrgeActivity:", "输入框");
                // Covers taps while the field already has focus, when no focus change fires. It
                // repeats the focus handler's reset so Amount goes back to "0" and the presets are
                // cleared.
                et_RechargeAmount.setHint("");
                RGroup_Price.clearCheck();
                et_RechargeAmount.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                Amount = "0";
                break;

            case R.id.btn_Charge_Agreement:
                //充值协议
                intent.setClass(WalletRechargeActivity.this, DepositProtocolActivity.class);
                intent.putExtra("typeName", "2");
                startActivity(intent);
                break;


            case R.id.btn_BalanceRecharge:
                //立即充值
                if (!LoginActivity.isFastDoubleClick()) {
                    ULog.e(TAG, "Amount = " + et_RechargeAmount.getText().toString());
                    // An empty field means a preset is in use. "0" means nothing was picked.
                    // Preset or typed values must lie between 10 and 500 yuan inclusive.
                    // A typed amount is compared as a double, so a long run of digits counts as
                    // over 500 rather than overflowing an int.
                    if (et_RechargeAmount.getText().toString().equals("")) {
                        Log.e("WalletRechargeActivity", "--2:" + Amount);
                        // Here "0" comes from the focus or click reset with nothing then typed, so
                        // the user is asked to choose an amount.
                        if (Amount.equals("0")) {
                            showToast(getString(R.string.please_select_the_sum_value));
                            return;
                        } else {
                            // Amount can still hold an earlier typed value on this branch. For
                            // example, 600 is kept after that value was rejected and the field
                            // cleared, so the bounds are checked again here.
                            if (Integer.valueOf(Amount) < 10) {
                                showToast(getString(R.string.min_10));
                                et_RechargeAmount.setText("");
                                return;
                            } else if (Integer.valueOf(Amount) > 500) {
                                //大于五百元
                                showToast(getString(R.string.max_500));
                                et_RechargeAmount.setText("");
                                return;
                            }
                        }
                    } else {
                        // A typed value replaces Amount. For example, typing 30 sets Amount to
                        // "30", which passes and is sent, while typing 5 or 600 shows the matching
                        // limit toast and empties the field.
                        Amount = et_RechargeAmount.getText().toString();
                        if (Double.valueOf(Amount) < 10) {
                            showToast(getString(R.string.min_10));
                            et_RechargeAmount.setText("");
                            return;
                        } else if (Double.valueOf(Amount) > 500) {
                            //大于五百元
                            showToast(getString(R.string.max_500));
                            et_RechargeAmount.setText("");
                            return;
                        }
                    }
                    // 防止重复点击
                    btn_BalanceRecharge.setClickable(false);
                    // 微信支付
                    if (mRb_weixin.isChecked()) {
                        // When WeChat is not installed, the button is re-enabled and no order is
                        // requested.
                        boolean installWX = WechatShareManager.getInstance(WalletRechargeActivity.this).isInstallWXForPay();
                        if (installWX == true) {
                            //安装
                            getWeiXinPayInfo(null, null, Integer.parseInt(Amount));
                        } else {
                            btn_BalanceRecharge.setClickable(true);
                            return;
                        }
                    } else

                        // 支付宝支付
                    if (mRb_zhifubao.isChecked()) {
                        //支付宝支付
                        getPayInfo(null, null, Amount);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 充值
     */
    private void AddUserChargeRecor() {
        String url = Url.BaseUrlAccount + "AddUserChargeRecor";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        params.put("Amount", Amount);
        params.put("RechargeType", "1");
        params.put("Status", "1");
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> baseModel, Call call, Response response) {
                dismissLoadingDialog();
                finish();
            }
        });
    }

    /**
     * 获取支付宝的订单信息
     */
    private void getPayInfo(String body, String subject, String amount) {
        // The body and subject arguments are not read; fixed text goes to the server instead. On
        // success the order string travels through mHandler to select2AliaPay with the loading
        // dialog still up. Otherwise the dialog is dismissed, the server message shown and the
        // button re-enabled.
        final String url = Url.BaseUrlAlipay + "GetAlipayTradeAppPay";
        HashMap<String, String> params = new HashMap<>();
        params.put("Body", "充值余额");
        params.put("Subject", "充值余额");
        // Sent as the yuan string exactly as chosen or typed, for example "20", with no unit
        // conversion, unlike the WeChat request.
        params.put("TotalAmount", amount);
        //类型0表示充值余额
        params.put("TypeName", "0");
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> orderInfo, Call call, Response response) {
                ULog.e(TAG, "解析后的订单信息 = " + orderInfo.ResObject);
                // Both the success flag and a non-null order string are required before the Alipay
                // step starts.
                if (orderInfo.IsSuccess == true && orderInfo.ResObject != null) {
                    Message msg = Message.obtain();
                    msg.obj = orderInfo.ResObject;
                    msg.what = GET_ORDER_INFO_FLAG;
                    mHandler.sendMessage(msg);
                } else {
                    dismissLoadingDialog();
                    showToast(orderInfo.Message);
                    btn_BalanceRecharge.setClickable(true);
                }
            }
        });
    }

    /**
     * 获取微信支付信息
     */
    private void getWeiXinPayInfo(String body, String TypeName, int total_fee) {
        // Requests a WeChat prepay bill for total_fee yuan. A successful bill is posted to
        // mHandler as GET_WEIXIN_BILL, which calls wechatPay.
        final String url = Url.BaseUrlWeiXinPay + "GetWeiXinTradeAppPay";
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        params.put("body", "充值余额");
        // 2余额充值
        params.put("TypeName", "2");
        // 金额单位为分
        params.put("total_fee", total_fee * 100);
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<WeiXinBill>>(this) {
            @Override
            public void onSuccess(BaseModel<WeiXinBill> result, Call call, Response response) {
                // The loading dialog is dismissed here on both outcomes, whereas the Alipay path
                // keeps it until select2AliaPay.
                dismissLoadingDialog();
                if (result.IsSuccess == true && result.ResObject != null) {
                    ULog.e(TAG, "微信账单: " + String.valueOf(result.ResObject));
                    Message msg = Message.obtain();                     //创建消息
                    msg.obj = result.ResObject;                                 //将信息放入msg
                    msg.what = GET_WEIXIN_BILL;                          //将标志放入msg
                    mHandler.sendMessage(msg);                             //发送消息
                } else {
                    showToast(result.Message);
                    // A failed or empty reply re-enables the button, since no WeChat request will
                    // follow to produce a broadcast.
                    btn_BalanceRecharge.setClickable(true);
                }
            }
        });
    }


    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void select2AliaPay(final String payInfo) {
        // payV2 waits for the user to finish in Alipay, so it runs on a new thread. Its result map
        // is posted back to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WalletRechargeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                ULog.e(TAG, "result = " + result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The dialog closes and the button is re-enabled as soon as the thread starts, not when
        // the payment ends, so the result arrives later through mHandler.
        dismissLoadingDialog();
        btn_BalanceRecharge.setClickable(true);
    }

    /**
     * 微信支付
     */
    private void wechatPay(WeiXinBill weiXinBill) {
        // Copies the server-signed bill fields into a PayReq unchanged. This screen learns the
        // outcome only through weixinPayBalanceReceiver, not from this call.
        PayReq payReq = new PayReq();
        payReq.appId = weiXinBill.getAppid();
        payReq.partnerId = weiXinBill.getMch_id();
        payReq.prepayId = weiXinBill.getPrepay_id();
        payReq.packageValue = weiXinBill.getPackageX();
        payReq.nonceStr = weiXinBill.getNonce_str();
        payReq.timeStamp = weiXinBill.getTimestamp();
        payReq.sign = weiXinBill.getSign();
        WechatShareManager.getInstance(WalletRechargeActivity.this).mWXApi.sendReq(payReq);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                //软键盘的"完成"按钮---强制隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                // The keyboard is hidden but the typed text and Amount are left unchanged; the
                // amount is only read when the recharge button is pressed.
                imm.hideSoftInputFromWindow(et_RechargeAmount.getWindowToken(), 0);
                break;
            default:
                break;
        }
        // Returning false leaves the action unconsumed, so the editor's own handling of the action
        // still runs after the keyboard is hidden.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in initData, so the receiver is registered once
        // per instance and released when the screen is destroyed.
        unregisterReceiver(weixinPayBalanceReceiver);
    }
}

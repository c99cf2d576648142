/*
 * Runs the deposit payment screen: the user picks WeChat Pay or Alipay and taps the recharge
 * button, which asks the server for an order and hands it to that provider's SDK. Server callbacks
 * post their results to mHandler, which routes an Alipay order string to select2AliaPay and a
 * WeChat bill to wechatPay. The Alipay SDK runs on a worker thread and its result map comes back
 * through mHandler as SDK_PAY_FLAG, while the WeChat outcome arrives as a broadcast that triggers
 * a server status query. The recharge button's clickable flag guards against duplicate requests:
 * it is cleared on tap and set again on the failure and retry paths. A successful payment opens
 * CertificationActivity and finishes this screen.
 */
package com.prinonia.mintbike.model.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.prinonia.mintbike.model.personal.activity.DepositProtocolActivity;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.wechatshare.WechatShareManager;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DepositRechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView btn_ChargeAgreement;
    /**
     * Cleared when a payment request starts; the paths that let the user try again set it
     * clickable again.
     */
    private Button Recharge_btn;
    private RadioGroup PaymentMethod_RadioGroup;
    private RadioButton mRbWeinxinPay;
    private RadioButton mRbAliaPay;
    private TextView mWeixin_img;

    /**
     * Values of Message.what that mHandler dispatches on; each one carries its payload in
     * Message.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int GET_ORDER_INFO_FLAG = 2;
    private static final int GET_WEIXIN_BILL = 3;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in select2AliaPay; PayResult
                    // reads the status code from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    //若返回9000则代表成功
                    //若返回8000则代表支付结果正在验证
                    //若返回其他值则代表支付失败
                    Log.e(TAG, payResult.toString());
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    System.out.println(resultStatus);
                    // Only 9000 moves on to CertificationActivity; 8000 closes the screen without
                    // opening it, and any other status keeps the user here, where select2AliaPay
                    // has already made the button clickable again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DepositRechargeActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(DepositRechargeActivity.this, CertificationActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        //支付结果确认中
                        Toast.makeText(DepositRechargeActivity.this, R.string.pay_result_verification, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(DepositRechargeActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case GET_ORDER_INFO_FLAG: {
                    String payInfoStr = (String) msg.obj;
                    // The order string from getPayInfo; the loading dialog is still showing and is
                    // dismissed inside select2AliaPay.
                    select2AliaPay(payInfoStr);
                    break;
                }
                case GET_WEIXIN_BILL: {
                    WeiXinBill weiXinBill = (WeiXinBill) msg.obj;
                    // The bill from getWeiXinPayInfo; the button stays unclickable until the
                    // WeChat broadcast or the status query sets it back.
                    wechatPay(weiXinBill);
                    break;
                }
            }
        }
    };

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.deposit_pay)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deposit_recharge;
    }

    @Override
    protected void initView() {
        btn_ChargeAgreement = findViewById(R.id.btn_ChargeAgreement);
        Recharge_btn = findViewById(R.id.Recharge_btn);
        PaymentMethod_RadioGroup = findViewById(R.id.PaymentMethod_RadioGroup);
        // The WeChat and Alipay choices are bound to R.id.lady_rb and R.id.children_rb; onClick
        // picks the provider by which of them is checked.
        mRbWeinxinPay = findViewById(R.id.lady_rb);
        mRbAliaPay = findViewById(R.id.children_rb);
        mWeixin_img = findViewById(R.id.weixin_img);
        PaymentMethod_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("WrongViewCast")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取被选中的RadioButton的Id
                int radioButtonId = group.getCheckedRadioButtonId();

                //通过Id找到RadioButton
                RadioButton radioButton = findViewById(radioButtonId);
            }
        });
    }

    @Override
    protected void initData() {
        //充值押金的来源（微信充值押金、个人中心->押金充值）
        Constants.weixinDepositFromWhere = 1;
        // Receives the WeChat result broadcast; the matching unregisterReceiver is in onDestroy,
        // and if this registration never ran, that call would throw IllegalArgumentException.
        registerReceiver(weixinPayReceiverRegister, new IntentFilter("BACK_WEIXINPAY_REGISTE"));
    }

    @Override
    protected void initListener() {
        Recharge_btn.setOnClickListener(this);
        btn_ChargeAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_ChargeAgreement:
                intent.setClass(this,DepositProtocolActivity.class);
                intent.putExtra("typeName","3");
                startActivity(intent);
                break;
            case R.id.Recharge_btn:
                /**
                 * 防止双击出现多次等待进度条
                 */
                if (!LoginActivity.isFastDoubleClick()) {
                    // Disabled before the network call so that further taps are ignored while the
                    // order is being fetched.
                    Recharge_btn.setClickable(false);
                    if (mRbWeinxinPay.isChecked()) {
                        ULog.e(TAG, getString(R.string.wechat_pay));
                        boolean installWX = WechatShareManager.getInstance(this).isInstallWXForPay();
                        if (installWX) {
                            getWeiXinPayInfo(null, null, 0);
                        } else {
                            // Without WeChat installed no request is sent, so the button is freed
                            // at once.
                            Recharge_btn.setClickable(true);
                        }
                    } else if (mRbAliaPay.isChecked()) {
                        ULog.e(TAG, getString(R.string.alipay));
                        getPayInfo(null, null, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**微信回调监听*/
    private BroadcastReceiver weixinPayReceiverRegister = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1; only -2 (cancel) is handled locally, and any other
            // code, success or error, is checked with the server by queryPayWeiXinResult(2)
            // instead of being taken from the client.
            int errCode = intent.getIntExtra("errCode",-1);
            if (errCode == -2){//取消支付
                showToast(getString(R.string.user_cancel_pay));
                Recharge_btn.setClickable(true);
            }else{
                queryPayWeiXinResult(2);
            }
        }
    };

    /**
     *支付宝支付
     */
    private void getPayInfo(final String body, final String subject, final String totalAmount) {
        // Requests a signed Alipay order for the fixed deposit amount in
        // Constants.ALI_DEPOSIT_AMOUNT, identified by the user's access code.
        String url = Url.BaseUrlAlipay + "GetAlipayTradeAppPay";
        HashMap<String, String> params = new HashMap<>();
        params.put("Body", "充值押金");
        params.put("Subject", "充值押金");
        params.put("TotalAmount", Constants.ALI_DEPOSIT_AMOUNT);
        params.put("TypeName", "1");
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> orderInfo, Call call, Response response) {
                // On failure, or a null order string, the server message is shown and retry is
                // allowed again, as for WeChat; otherwise select2AliaPay undoes them.
                ULog.e(TAG, "解析后的订单信息 = " + orderInfo.ResObject);
                if (orderInfo.IsSuccess && orderInfo.ResObject != null) {
                    Message msg = Message.obtain();
                    msg.obj = orderInfo.ResObject;
                    msg.what = GET_ORDER_INFO_FLAG;
                    // Routed through mHandler as GET_ORDER_INFO_FLAG so that select2AliaPay starts
                    // on the main thread.
                    mHandler.sendMessage(msg);
                } else {
                    dismissLoadingDialog();
                    showToast(orderInfo.Message);
                    Recharge_btn.setClickable(true);
                }
            }
        });
    }

    /**
     *微信支付
     */
    private void getWeiXinPayInfo(final String body, final String TypeName, final int total_fee) {
        // Requests a WeChat prepay bill for Constants.WECHAT_DEPOSIT_AMOUNT; unlike the Alipay
        // path, the dialog is dismissed as soon as any response is parsed.
        String url = Url.BaseUrlWeiXinPay + "GetWeiXinTradeAppPay";
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        params.put("body", "充值押金");
        params.put("TypeName", "1");
        params.put("total_fee", Constants.WECHAT_DEPOSIT_AMOUNT);
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<WeiXinBill>>(this) {
            @Override
            public void onSuccess(BaseModel<WeiXinBill> baseModel, Call call, Response response) {
                dismissLoadingDialog();
                if (baseModel.IsSuccess && baseModel.ResObject != null) {
                    ULog.e(TAG,"微信账单: " + String.valueOf(baseModel.ResObject));
                    Message msg = Message.obtain();
                    msg.obj = baseModel.ResObject;
                    msg.what = GET_WEIXIN_BILL;
                    mHandler.sendMessage(msg);
                } else {
                    showToast(baseModel.Message);
                    Recharge_btn.setClickable(true);
                }
            }
        });
    }

    private void select2AliaPay(final String payInfo) {
        // PayTask.payV2 blocks until the Alipay flow returns, so it runs on its own thread and
        // hands the result map back to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositRechargeActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);//PAY_V2版本支付
                ULog.e(TAG, "result = " + result);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // 恢复按钮可点击
        Recharge_btn.setClickable(true);
        // Like the button above, the dialog is released as soon as the worker starts, not when
        // payment ends; the outcome is handled later in the SDK_PAY_FLAG case.
        dismissLoadingDialog();
    }

    /**
     * 把服务器返回的数据传给前面调起第三方微信
     * @param weiXinBill
     */
    private void wechatPay(WeiXinBill weiXinBill) {
        // Copies the server's bill into the SDK request field by field; the sign comes from the
        // server as is, so none of the signed values may be altered here.
        PayReq req = new PayReq();
        req.appId = weiXinBill.getAppid();
        req.partnerId = weiXinBill.getMch_id();
        req.prepayId = weiXinBill.getPrepay_id();
        req.packageValue = weiXinBill.getPackageX();
        req.nonceStr = weiXinBill.getNonce_str();
        req.timeStamp = weiXinBill.getTimestamp();
        req.sign = weiXinBill.getSign();
        // Only launches WeChat; weixinPayReceiverRegister handles the outcome later, when the
        // broadcast it listens for arrives.
        WechatShareManager.getInstance(this).mWXApi.sendReq(req);
    }

    /**
     * 查询支付成功/失败
     * TypeName: 2 微信支付查询
     */
    private void queryPayWeiXinResult(int TypeName) {
        // Asks the server whether the user's recharge went through, so the outcome rests on the
        // server record and not on the code WeChat passed to the app.
        String url = Url.BaseUrlWeiXinPay + "GetRechargeStatusByUserInfoGuid";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userInfoGuid", AppUtil.getAccessCode());
        params.put("TypeName", TypeName);
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> baseModel, Call call, Response response) {
                dismissLoadingDialog();
                // IsSuccess alone decides and ResObject is not read; success continues to
                // CertificationActivity with a slide animation, and failure shows the server
                // message and allows another try.
                if (baseModel.IsSuccess) {
                    showToast(baseModel.Message);
                    Intent intent = new Intent();
                    intent.setClass(DepositRechargeActivity.this, CertificationActivity.class);
                    startActivity(intent);
                    // Must follow startActivity to apply to this transition.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                } else {
                    showToast(baseModel.Message);
                    Recharge_btn.setClickable(true);
                }
            }
        });
    }

    /**
     * 提交充值押金申请，完成后跳转认证页面
     */
    public void AddDeposit() {
        // Posts the user's access code with a fixed amount string; after any parsed response the
        // callback logs ResObject and then opens CertificationActivity.
        String url = Url.BaseUrlAccount + "AddDeposit";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        params.put("Amount","199");
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> baseModel, Call call, Response response) {
                dismissLoadingDialog();
                Log.d("押金充值:",baseModel.ResObject.toString());
                Intent intent=new Intent();
                intent.setClass(DepositRechargeActivity.this,CertificationActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData so that the receiver does not outlive the
        // activity.
        unregisterReceiver(weixinPayReceiverRegister);
    }
}

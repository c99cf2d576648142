/*
 * Takes the deposit payment by Alipay or WeChat Pay. A tap disables the pay button and asks the
 * server for an order. The reply is posted to mHandler, which starts the chosen payment SDK. The
 * Alipay result also comes back through mHandler. The WeChat result arrives as a "BACK_WEIXINPAY"
 * broadcast, which leads to a server status query. The handled failure branches re-enable the
 * button so the user can pay again. The receiver is registered in initListener and unregistered in
 * onDestroy.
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
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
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
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.wechatshare.WechatShareManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ChargeDepositActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_ChargeDeposit;
    private RadioButton mRbAliaPay, mRbWeinxinPay;
    /**
     * These are the what codes for mHandler: the Alipay SDK result, the Alipay order string from
     * the server, and the WeChat bill from the server.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int GET_ORDER_INFO_FLAG = 2;
    private static final int GET_WEIXIN_BILL = 3;
    private TextView mWeixin_img;
    private TextView btn_ChargeAgreement;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that payV2 returned in select2AliaPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    Log.e(TAG, payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    System.out.println(resultStatus);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ChargeDepositActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        // Both 9000 and 8000 close the screen. Any other status keeps it open, and
                        // select2AliaPay has already made the button tappable again.
                        finish();


                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ChargeDepositActivity.this, R.string.pay_result_verification, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ChargeDepositActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case GET_ORDER_INFO_FLAG:
                    // The string is the order the server returned in getPayInfo, passed on
                    // unchanged to the Alipay SDK.
                    String payInfo = (String) msg.obj;
                    select2AliaPay(payInfo);
                    break;
                case GET_WEIXIN_BILL:
                    //开始调起微信
                    WeiXinBill weiXinBill = (WeiXinBill) msg.obj;
                    wechatPay(weiXinBill);
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without errCode reads as -1, so it goes to the status query below rather
            // than the cancel branch.
            int status = intent.getIntExtra("errCode", -1);  //0成功 -2用户取消 -1失败
            //如果用户点击的是取消，则再按键激活
            if (status == BaseResp.ErrCode.ERR_USER_CANCEL) {  //取消
                showToast(getString(R.string.user_cancel_pay));
                btn_ChargeDeposit.setClickable(true);
            } else {   //成功和失败都要重新掉后台查询实际支付状态
                // Passing 2 asks the server for the status of the app WeChat submission.
                queryPayWeiXinResult(2);
            }
        }
    };

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.security_deposit))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_deposit;
    }

    @Override
    protected void initView() {
        btn_ChargeDeposit = (Button) findViewById(R.id.btn_ChargeDeposit);
        mRbWeinxinPay = (RadioButton) findViewById(R.id.btn_ChargeDeposit_wx);
        mRbAliaPay = (RadioButton) findViewById(R.id.btn_ChargeDeposit_zfb);
        btn_ChargeAgreement = (TextView) findViewById(R.id.btn_ChargeAgreement);
        mWeixin_img = (TextView) findViewById(R.id.weixin_img);
    }

    @Override
    protected void initData() {
        // This sets the shared static to 2 when the screen loads, before any payment can start.
        Constants.weixinDepositFromWhere = 2;
    }

    @Override
    protected void initListener() {
        btn_ChargeDeposit.setOnClickListener(this);
        btn_ChargeAgreement.setOnClickListener(this);
        // Registration here must stay paired with unregisterReceiver in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(weixinPayReceiver, new IntentFilter("BACK_WEIXINPAY"));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_ChargeAgreement:
                intent.setClass(this, DepositProtocolActivity.class);
                intent.putExtra("typeName","3");
                startActivity(intent);
                break;
            case R.id.btn_ChargeDeposit:
                // A tap that LoginActivity.isFastDoubleClick rejects does nothing at all.
                if (!LoginActivity.isFastDoubleClick())  //防止快速点击
                {
                    // The button is disabled before any request so a second tap cannot start a
                    // second order. The no-WeChat branch re-enables it at once; the other paths
                    // re-enable it from their callbacks.
                    btn_ChargeDeposit.setClickable(false);
                    if (mRbWeinxinPay.isChecked()) {
                        ULog.e(TAG, "微信支付");
                        boolean installWX = WechatShareManager.getInstance(this).isInstallWXForPay();
                        if (installWX) {
                            getWeiXinPayInfo(null, null, 0);
                        } else {
                            btn_ChargeDeposit.setClickable(true);
                        }
                    } else if (mRbAliaPay.isChecked()) {
                        ULog.e(TAG, "支付宝支付");
                        getPayInfo(null, null, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a fixed deposit order: amount Constants.ALI_DEPOSIT_AMOUNT, TypeName "1", and the
     * user's access code. On a reply with both the flag and a non-null order string, it hands the
     * string to mHandler.
     */
    private void getPayInfo(String body, String subject, String totalAmount) {
        String url = Url.BaseUrlAlipay + "GetAlipayTradeAppPay";
        HashMap<String, String> params = new HashMap<>();
        params.put("Body", "充值押金");
        params.put("Subject", "充值押金");
        params.put("TotalAmount", Constants.ALI_DEPOSIT_AMOUNT);
        params.put("TypeName", "1");
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> orderInfo, Call call, Response response) {
                ULog.e(TAG, "解析后的订单信息 = " + orderInfo.ResObject);
                if (orderInfo.IsSuccess && orderInfo.ResObject != null) {
                    Message msg = Message.obtain();
                    msg.obj = orderInfo.ResObject;
                    msg.what = GET_ORDER_INFO_FLAG;
                    // Sending through mHandler runs select2AliaPay on the handler's thread rather
                    // than inside the network callback.
                    mHandler.sendMessage(msg);
                } else {
                    showToast(getString(R.string.create_order_fail));
                    btn_ChargeDeposit.setClickable(true);
                }
            }
        });
    }


    /**
     * Requests a WeChat bill for Constants.WECHAT_DEPOSIT_AMOUNT. The map holds Object values, so
     * total_fee keeps whatever type that constant has.
     */
    private void getWeiXinPayInfo(String body, String TypeName, int total_fee) {
        String url = Url.BaseUrlWeiXinPay + "GetWeiXinTradeAppPay";
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        params.put("body", "充值押金");
        params.put("TypeName", "1");
        params.put("total_fee", Constants.WECHAT_DEPOSIT_AMOUNT);
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<WeiXinBill>>(this) {
            @Override
            public void onSuccess(BaseModel<WeiXinBill> result, Call call, Response response) {
                dismissLoadingDialog();
                if (result.IsSuccess && result.ResObject != null) {
                    ULog.e(TAG, "微信账单: " + String.valueOf(result.ResObject));
                    Message msg = Message.obtain();
                    msg.obj = result.ResObject;
                    msg.what = GET_WEIXIN_BILL;
                    // GET_WEIXIN_BILL makes the handler call wechatPay with this bill.
                    mHandler.sendMessage(msg);
                } else {
                    showToast(result.Message);
                    btn_ChargeDeposit.setClickable(true);   //发送不成功重新激活按键
                }
            }
        });
    }

    /**
     * 调起支付宝
     */
    private void select2AliaPay(final String payInfo) {
        // payV2 waits until the Alipay flow ends, so it runs on a new thread. The result map
        // returns to the main thread as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(ChargeDepositActivity.this);
                Map<String, String> result = payTask.payV2(payInfo, true);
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
        // The button is re-enabled as soon as the thread starts, not when the Alipay result comes
        // back.
        btn_ChargeDeposit.setClickable(true);
        dismissLoadingDialog();
    }

    /**
     * 调起微信
     */
    private void wechatPay(WeiXinBill weiXinBill) {
        // Every PayReq field is copied as received from the server's bill, including the sign that
        // goes with them.
        PayReq payReq = new PayReq();
        payReq.appId = weiXinBill.getAppid();
        payReq.partnerId = weiXinBill.getMch_id();
        payReq.prepayId = weiXinBill.getPrepay_id();
        payReq.packageValue = weiXinBill.getPackageX();
        payReq.nonceStr = weiXinBill.getNonce_str();
        payReq.timeStamp = weiXinBill.getTimestamp();
        payReq.sign = weiXinBill.getSign();
        // The outcome of this request is handled in weixinPayReceiver when the BACK_WEIXINPAY
        // broadcast arrives.
        WechatShareManager.getInstance(this).mWXApi.sendReq(payReq);  //TODO 观察这个返回是否有成功失败之分
    }

    /**
     * 支付成功后与服务端通交互确认支付结果
     */
    private void queryPayWeiXinResult(int TypeName) {
        // Asks the server for the recharge state instead of relying on the WeChat client's code.
        // Success closes the screen; failure shows the message and re-enables the button.
        String url = Url.BaseUrlWeiXinPay + "GetRechargeStatusByUserInfoGuid";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userInfoGuid", AppUtil.getAccessCode());
        params.put("TypeName", TypeName);  //1是APPala支付提交  2是APP微信支付提交  3是APP微信小程序支付提交
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                dismissLoadingDialog();
                if (result.IsSuccess) {   //充值成功
                    showToast(result.Message);
                    finish();
                } else {         //充值失败
                    showToast(result.Message);
                    btn_ChargeDeposit.setClickable(true);   //失败重新激活按键
                }
            }
        });
    }


    /**
     * 充值
     */
    public void AddDeposit() {
        // Posts a deposit of "199" for the current user. The screen closes on any reply that
        // reaches onSuccess.
        String url = Url.BaseUrlAccount + "AddDeposit";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        params.put("Amount", "199");
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                dismissLoadingDialog();
                Log.d("押金充值:", result.ResObject.toString());
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULog.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registerReceiver call in initListener.
        unregisterReceiver(weixinPayReceiver);
        ULog.e(TAG, "onDestroy");
    }


    @Override
    protected void onResume() {
        super.onResume();
        ULog.e(TAG, "onResume");
    }


}

/*
 * Receives the WeChat SDK callback after a payment. The result is sent on as a broadcast to the
 * screen that started the payment, chosen by Constants.weixinDepositFromWhere (1 deposit after
 * login, 2 deposit from the wallet, 3 balance recharge), with the WeChat code in the int extra
 * "errCode" (0 paid, -1 failed, -2 cancelled). The screens then ask the server for the real status.
 */
package com.prinonia.mintbike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.wechatshare.WechatShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatShareManager.getInstance(this).mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WechatShareManager.getInstance(this).mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ULog.e("WXPayEntryActivity", "errCode = " + baseResp.errCode);
        String action = null;
        switch (Constants.weixinDepositFromWhere) {
            case 1:
                action = Constants.BACK_WEIXINPAY_REGISTE;
                break;
            case 2:
                action = Constants.BACK_WEIXINPAY;
                break;
            case 3:
                action = Constants.BACK_WEIXINPAY_BALANCE;
                break;
        }
        if (action != null) {
            Intent intent = new Intent(action);
            intent.putExtra("errCode", baseResp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}

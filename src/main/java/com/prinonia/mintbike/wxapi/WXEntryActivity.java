/*
 * Receives the WeChat SDK callback after the app sends content to WeChat. Both onCreate and
 * onNewIntent hand the delivered intent to the shared API object held by WechatShareManager, which
 * calls onResp with the result. onResp maps the error code to a localized message, shows it as a
 * short toast and closes the activity, so the activity lasts for only one callback.
 */
package com.prinonia.mintbike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.utils.file.ToastUtils;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.wechatshare.WechatShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.e("调用WXEntryActivity", "调用WXEntryActivity");
        WechatShareManager
                .getInstance(this).mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the running activity is
        // reused instead of recreated.
        setIntent(intent);
        WechatShareManager.getInstance(this).mWXApi.handleIntent(intent, this);//必须调用此句话
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    //app 发送消息给微信，处理返回消息的回调

    @Override
    public void onResp(BaseResp baseResp) {
        String result;
        // Each known code picks its own string; any other code falls through to the unknown-error
        // text.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK://分享成功
                result = getString(R.string.text_share_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://分享取消
                result = getString(R.string.text_share_to_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://分享拒绝
                result = getString(R.string.text_sharing_rejected);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED://分享失败
                result = getString(R.string.text_share_failure);
                break;
            case BaseResp.ErrCode.ERR_COMM://分享出错
                result = getString(R.string.text_misshare);
                break;
            //不支持错误
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = getString(R.string.text_do_not_support_the_error);
                break;
            //未知错误
            default:
                result = getString(R.string.text_share_the_unknown_error);
                break;
        }
        //唤起微信后执行回调, 返回结果Toast提示
        ToastUtils.show(this, result, Toast.LENGTH_SHORT);
        // finish closes this callback-only activity once the result toast is shown.
        finish();

    }
}

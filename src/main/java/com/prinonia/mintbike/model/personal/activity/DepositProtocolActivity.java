/*
 * Shows one of three agreement pages in a WebView and gets the page address from the server.
 * initView turns the "typeName" intent extra into a server type name and a title. initData posts
 * that type name, and a successful reply that carries a URL is passed to loadUrl. A loading dialog
 * is shown before the request, and the WebView client dismisses it once the page finishes or
 * reports an error.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:协议页（用户协议、充值协议、保证金协议）
 * Project name：MintBike
 */
public class DepositProtocolActivity extends BaseActivity {

    private WebView mWebView;
    private String typeName;
    private String titleName;

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deposit_protocol;
    }

    @Override
    protected void initView() {
        // All setup, including finding the WebView and building the back title, runs only when the
        // extra is present. Any value other than "1", "2" or "3" leaves typeName and titleName
        // null.
        if (getIntent().getStringExtra("typeName") != null) {
            if (getIntent().getStringExtra("typeName").equals("1")) {
                typeName = "RentPro";
                titleName = getString(R.string.user_agreement);
            } else if (getIntent().getStringExtra("typeName").equals("2")) {
                typeName = "RechargePro";
                titleName = getString(R.string.pay_agreement);
            } else if (getIntent().getStringExtra("typeName").equals("3")) {
                typeName = "DepositPro";
                titleName = getString(R.string.deposit_agreement);
            }
            mWebView = (WebView) findViewById(R.id.id_deposit_activity_webview);
            initBackTitle(titleName).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    @Override
    protected void initData() {
        getProtocolUrl();
    }

    @Override
    protected void initListener() {

    }


    private void getProtocolUrl() {
        showLoadingDialog();
        String url = Url.BaseUrlLogin + "GetProtocolUrl";
        HashMap<String, String> params = new HashMap<>();
        // typeName is the server-side name chosen in initView; for example, extra "2" sends
        // "RechargePro".
        params.put("typeName", typeName);
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                // The page loads only when the success flag is set and the URL is non-null;
                // otherwise a toast is shown.
                if (result.IsSuccess && result.ResObject != null) {
                    loadUrl(result.ResObject);
                } else {
                    showToast(getString(R.string.get_agreement_fail));
                }
            }
        });
    }

    private void loadUrl(String url) {
        mWebView.loadUrl(url);
        // A wide viewport with overview mode lets a page laid out for a wider screen zoom out to
        // fit the view's width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissLoadingDialog();
            }
        });
    }
}

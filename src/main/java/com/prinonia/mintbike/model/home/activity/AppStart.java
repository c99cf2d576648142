/*
 * Has no title bar, view or listener setup of its own: once initData runs it opens MainActivity
 * and finishes itself, so Back from the home page does not lead back here.
 */
package com.prinonia.mintbike.model.home.activity;

import android.content.Intent;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;

/**
 * 首次使用、还没有登录授权的用户从引导页来到这里，由此进入首页（首页的菜单按钮再进入登录）。
 */
public class AppStart extends BaseActivity {

    @Override
    protected void initTitleBar() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_start;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void initListener() {
    }
}

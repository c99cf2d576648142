/*
 * Shows a static page whose content comes entirely from its layout. The only behaviour is the
 * title bar's back button, which closes the screen, so the view, data and listener hooks are left
 * empty.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.view.View;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;

public class DepositInstructionsActivity extends BaseActivity {

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_about_the_deposit))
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
        return R.layout.activity_deposit_instructions;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}

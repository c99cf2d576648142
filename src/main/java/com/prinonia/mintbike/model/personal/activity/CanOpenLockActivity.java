/*
 * Shows a static page with a back button in the title bar that closes it. All the content lives in
 * the layout, so the view, data and listener hooks are left empty.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.view.View;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;

public class CanOpenLockActivity extends BaseActivity {

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_unable_to_unlock_the_bike))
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
        return R.layout.activity_can_open_lock;
    }

    /**
     * No views are looked up because code never changes anything on this page.
     */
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

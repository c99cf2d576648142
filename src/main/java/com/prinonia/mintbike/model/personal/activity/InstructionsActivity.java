/*
 * Shows a fixed charging-instructions layout under a back title bar. Nothing is loaded or wired up
 * apart from the title, whose back arrow finishes the activity.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.view.View;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;

/**
 * Description:充电说明页
 * Project name：MintBike
 */
public class InstructionsActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_instructions;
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

    @Override
    protected void initTitleBar() {
        // The title text comes from a string resource, and tapping the left image only closes this
        // screen.
        initBackTitle(getString(R.string.About_Refilling)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

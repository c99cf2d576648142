/*
 * Shows one advert picture full screen and closes when its back button is tapped. The picture's
 * address comes from the "advertPhotoUrl" extra of the launching intent. initData and initListener
 * both use the views that initView looks up.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AdvertActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvAdvertImage;
    private ImageButton mIbAdvertBack;

protected void initTitleBar() {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
}

protected int getLayoutId() {
        return R.layout.activity_advert;
        }

protected void initView() {
        mIvAdvertImage = (ImageView) findViewById(R.id.iv_advert_image);
        mIbAdvertBack = (ImageButton) findViewById(R.id.ib_back_advert);
        }

protected void initData() {
        String advertPhotoUrl = getIntent().getStringExtra("advertPhotoUrl");
        Glide.with(this)
        .load(advertPhotoUrl)
        .bitmapTransform(new RoundedCornersTransformation(this, 30, 0, RoundedCornersTransformation.CornerType.ALL))//实现圆角
        .crossFade(1000)  //淡入时间
        .into(mIvAdvertImage);
        }

protected void initListener() {
        mIbAdvertBack.setOnClickListener(this);
        }

@Override
public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back_advert:
        finish();
        break;
default:
        break;
        }
        }
}

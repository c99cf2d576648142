/*
 * Binds to the title bar views already in an activity's layout and sets their text, images and
 * click listeners through chained setters that each return this. Each setter hides its view when
 * given null or empty text or a non-positive resource id, so one call both fills a slot and shows
 * or hides it.
 */
package com.prinonia.mintbike.utils.basics;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonia.mintbike.R;

/**
 * 标题栏：在界面已有的标题栏（include_title_bar）里找控件并设置，不新建标题栏，
 * 所以再次new出来只改文字时，原来的点击事件仍然有效。左右两侧在设置前保持布局里的隐藏状态。
 */
public class TitleBuilder {

    private TextView titleText;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView rightText;

    /**
     * The activity's layout must contain R.id.title_bar, since titleView is used without a null
     * check; construct it only after setContentView.
     */
    public TitleBuilder(Activity context) {
        View titleView = context.findViewById(R.id.title_bar);
        titleText = titleView.findViewById(R.id.title_tv);
        leftImage = titleView.findViewById(R.id.title_left_iv);
        rightImage = titleView.findViewById(R.id.title_right_iv);
        rightText = titleView.findViewById(R.id.title_right_tv);
    }

    public TitleBuilder setTitleText(String text) {
        titleText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        titleText.setText(text);
        return this;
    }

    public TitleBuilder setLeftImage(int resId) {
        // For example setLeftImage(0) hides the view and clears its image, while any positive id
        // shows it.
        leftImage.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        leftImage.setImageResource(resId);
        return this;
    }

    public TitleBuilder setLeftOnClickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
        return this;
    }

    public TitleBuilder setRightImage(int resId) {
        rightImage.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        rightImage.setImageResource(resId);
        return this;
    }

    public TitleBuilder setRightText(String text) {
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightText.setText(text);
        return this;
    }

    /**
     * 右侧的图片和文字共用同一个点击事件
     */
    public TitleBuilder setRightOnClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
        return this;
    }
}

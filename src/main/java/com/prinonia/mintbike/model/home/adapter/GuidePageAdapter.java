/*
 * Creates a full-size ImageView for each page on demand, adds it to the pager and loads that
 * page's URL into it with Glide. The view itself is the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.prinonia.mintbike.model.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prinonia.mintbike.bean.GuidePagePicBean;

import java.util.List;

/**
 * 引导页：每页一张服务端给出的图片
 */
public class GuidePageAdapter extends PagerAdapter {

    private Context context;
    private List<GuidePagePicBean.ListBean> dataList;

    public GuidePageAdapter(Context context, List<GuidePagePicBean.ListBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The page count is the size of the list passed to the constructor, so that list must not
        // be null.
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the page and crops whatever does not fit its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(dataList.get(position).getUrl()).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

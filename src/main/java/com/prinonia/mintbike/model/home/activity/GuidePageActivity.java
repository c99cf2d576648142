/*
 * Serves as the launch screen, choosing between a first-run guide and a brief splash. When
 * MyApplication.haveInstalled() is false, it fetches guide images from the server and shows them
 * in a ViewPager with one dot per page, plus a skip button; otherwise it shows the splash image,
 * and a delayed handler message opens MainActivity after one second. The install flag is set once
 * the image response arrives or the skip button is tapped, so later launches take the splash path.
 * Leaving the guide sends users without an access code to AppStart and all others to MainActivity.
 */
package com.prinonia.mintbike.model.home.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.GuidePagePicBean;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.adapter.GuidePageAdapter;
import com.prinonia.mintbike.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class GuidePageActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView btn_jump;
    private LinearLayout pointer_container;
    private ImageView iv_splash;
    /**
     * Starts empty so that selectPointer does nothing until initImage builds the dots.
     */
    private List<ImageView> pointersViews = new ArrayList<ImageView>();
    private GuidePageAdapter adapter;
    private int[] imgId = {R.mipmap.guide_page};
    private List<GuidePagePicBean.ListBean> dataList;
    /**
     * Handles the splash timeout (what == 1) posted from initData; it runs on the main thread
     * because the handler has no explicit Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
                    startActivity(intent);
                    GuidePageActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void initTitleBar() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btn_jump = findViewById(R.id.btn_jump);
        viewPager = findViewById(R.id.viewPager);
        pointer_container = findViewById(R.id.pointer_container);
        iv_splash = findViewById(R.id.iv_splash);
    }

    @Override
    public void initData() {
        // A false install flag means the guide path: the skip button is shown, the splash is
        // hidden, and images are loaded from the server.
        if (!MyApplication.haveInstalled()) {
            btn_jump.setVisibility(View.VISIBLE);
            iv_splash.setVisibility(View.GONE);
            getGuidPagePic();
        } else {
            btn_jump.setVisibility(View.GONE);
            iv_splash.setVisibility(View.VISIBLE);
            // After 1000 ms, message 1 opens MainActivity; onDestroy removes it if the screen
            // closes first.
            handler.sendEmptyMessageDelayed(1, 1000);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who left during the splash is not taken to MainActivity.
        handler.removeMessages(1);
    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                // Keeps the dot indicator in step with swipes.
                selectPointer(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.setInstall(true);
                // A user with no access code goes to AppStart instead of MainActivity.
                if (StringUtil.isNullOrEmpty(MyApplication.getAccessCode())) {
                    Intent intent = new Intent(GuidePageActivity.this, AppStart.class);
                    startActivity(intent);
                    GuidePageActivity.this.finish();
                } else {
                    Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
                    startActivity(intent);
                    GuidePageActivity.this.finish();
                }
            }
        });
    }


    View.OnClickListener intoMainActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyApplication.setInstall(true);
            Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
            startActivity(intent);
            GuidePageActivity.this.finish();
        }
    };

    private void initImage() {
        // The dot count follows the server list, so initPointer must run before selectPointer(0),
        // which indexes into pointersViews; an empty list gives no dots and no selection.
        pointersViews = initPointer(dataList.size());
        adapter = new GuidePageAdapter(this, dataList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        selectPointer(0);
    }

    private List<ImageView> initPointer(int size) {
        // Cleared first so that a repeat call does not stack a second row of dots.
        pointer_container.removeAllViews();
        List<ImageView> pointers = new ArrayList<ImageView>();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < size; i++) {
            ImageView point = new ImageView(this);
            // All dots share one LayoutParams, so each iteration rewrites the same margin.
            lp.rightMargin = (int) getResources().getDimension(R.dimen.dp_3);
            point.setLayoutParams(lp);
            point.setImageResource(R.drawable.point_normal);
            pointers.add(point);
            pointer_container.addView(point);
        }
        return pointers;
    }

    private void selectPointer(int index) {

        // Marks only the dot at index as selected; for example, with 3 dots and index 1, dot 1
        // turns selected and dots 0 and 2 turn normal, and an index outside the range leaves every
        // dot normal.
        for (int i = 0; i < pointersViews.size(); i++) {
            if (index == i) {
                pointersViews.get(i).setImageResource(R.drawable.point_selected);
            } else {
                pointersViews.get(i).setImageResource(R.drawable.point_normal);
            }


        }

    }

    private void getGuidPagePic() {
        String url = Url.BaseUrlUpload + "GetAdvertPhotoUrlInfo";
        get(url, this, null, new JsonCallback<BaseModel<GuidePagePicBean>>(this) {
            @Override
            public void onSuccess(BaseModel<GuidePagePicBean> baseModel, Call call, Response response) {
                // Set before the result is checked, so even a failed response makes the next
                // launch take the splash path.
                MyApplication.setInstall(true);
                if (baseModel.IsSuccess && baseModel.ResObject != null) {
                    GuidePagePicBean pagePicBean = baseModel.ResObject;
                    dataList = pagePicBean.getList();
                    initImage();
                } else {
                    // Without usable images the guide is skipped, with the same routing as the
                    // skip button.
                    if (StringUtil.isNullOrEmpty(MyApplication.getAccessCode())) {
                        Intent intent = new Intent(GuidePageActivity.this, AppStart.class);
                        startActivity(intent);
                        GuidePageActivity.this.finish();
                    } else {
                        Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
                        startActivity(intent);
                        GuidePageActivity.this.finish();

                    }
                }
            }
        });
    }

}

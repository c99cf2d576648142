/*
 * Lets the user share an invitation webpage through a share manager, using either of two buttons.
 * initData sets the shared title, text and link once. initListener attaches both buttons to this
 * activity's onClick, and each click builds webpage share content from those same fields and the
 * same icon. The two buttons differ only in the scene value passed to shareByWebchat: 0 for one
 * and 1 for the other.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.wechatshare.WechatShareManager;

/**
 * Description:邀请朋友页
 * Project name：MintBike
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlShareToFriends;//分享到好友
    private LinearLayout mLlShareToFriendsLine;//分享到朋友圈

    /**
     * The manager is obtained through getInstance with this activity in initData, before any click
     * can use it.
     */
    private WechatShareManager mShareManager;
    /**
     * title, content and url are set in initData and read on every click, so initData must run
     * before any share.
     */
    private String title;
    private String content;
    private String url;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.invite_friends)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friends;
    }

    @Override
    protected void initView() {
        mLlShareToFriends = (LinearLayout) findViewById(R.id.id_ll_share_toFriends);
        mLlShareToFriendsLine = (LinearLayout) findViewById(R.id.id_ll_share_toFriendsLine);
    }

    /**
     * Fills the share fields once per activity instance; every later share reuses the same title,
     * text and link.
     */
    @Override
    protected void initData() {
        //初始化分享管理器
        mShareManager = WechatShareManager.getInstance(this);
        //分享的标题
        title = getString(R.string.invite_friends_used);
        //分享的内容
        content = getString(R.string.peppermint_bike_together);
        //默认的链接
        url = "http://www.bikeshare.example/";
    }

    @Override
    protected void initListener() {
        mLlShareToFriends.setOnClickListener(this);
        mLlShareToFriendsLine.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids that match neither case do nothing. Each matching case builds a new content object
        // on every click.
        switch (v.getId()) {
            case R.id.id_ll_share_toFriends:
                ULog.e(TAG, "分享给好友被点击");
                WechatShareManager.ShareContentWebpage mShareContentWebpag = mShareManager.getShareContentWebpag(title, content, url, R.drawable.wechat_icon);
                mShareManager.shareByWebchat(mShareContentWebpag, 0);
                break;
            case R.id.id_ll_share_toFriendsLine:
                ULog.e(TAG, "分享到好友圈被点击");
                WechatShareManager.ShareContentWebpage mShareContentWebpagToLine = mShareManager.getShareContentWebpag(title, content, url, R.drawable.wechat_icon);
                mShareManager.shareByWebchat(mShareContentWebpagToLine, 1);
                break;
        }

    }
}

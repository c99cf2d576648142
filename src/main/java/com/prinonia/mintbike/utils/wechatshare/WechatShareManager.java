/*
 * Holds the single WeChat API object, registered with Constants.APP_ID, that the app uses for
 * web-page sharing and that the payment callback screen uses to handle WeChat intents. Sharing
 * first checks that WeChat is installed, then builds a web-page message with a thumbnail decoded
 * from a drawable resource and sends it to a chat or to Moments.
 */
package com.prinonia.mintbike.utils.wechatshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.utils.constants.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享与支付共用的微信接口（以Constants.APP_ID注册）
 */
public class WechatShareManager {

    private static final int THUMB_SIZE = 150;
    private static WechatShareManager instance;

    /**
     * Public because WXPayEntryActivity passes its intents to handleIntent through it.
     */
    public IWXAPI mWXApi;
    private Context mContext;

    private WechatShareManager(Context context) {
        // Kept as the application context so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mWXApi = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
        mWXApi.registerApp(Constants.APP_ID);
    }

    /**
     * The context is read only on the first call; later calls return the existing instance.
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShareManager(context);
        }
        return instance;
    }

    /**
     * 是否装了微信，没装时提示用户
     */
    public boolean isInstallWXForPay() {
        // Shows the not-installed toast as a side effect, so callers need not show their own
        // message.
        if (!mWXApi.isWXAppInstalled()) {
            Toast.makeText(mContext, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public ShareContentWebpage getShareContentWebpag(String title, String content, String url, int pictureResource) {
        return new ShareContentWebpage(title, content, url, pictureResource);
    }

    /**
     * @param shareType 0 分享给好友，1 分享到朋友圈
     */
    public void shareByWebchat(ShareContentWebpage shareContent, int shareType) {
        if (!isInstallWXForPay()) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // decodeResource returns null for an id that is not a decodable bitmap, and the message is
        // then sent without a thumbnail.
        Bitmap picture = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
        if (picture != null) {
            // Scaled to 150 by 150 regardless of aspect ratio, so non-square pictures are
            // stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A per-request transaction id built from the current time.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any shareType other than 0, not only 1, goes to Moments.
        req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

    /**
     * 分享的网页
     */
    public static class ShareContentWebpage {
        private String title;
        private String content;
        private String url;
        private int pictureResource;

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public int getPictureResource() {
            return pictureResource;
        }
    }
}

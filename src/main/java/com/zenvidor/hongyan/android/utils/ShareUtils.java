/*
 * Shares one item, made of a title, text, image URL and link, through the Weixin, Weibo and
 * Tencent QQ SDKs. setShareData must run first to fill the fields every share method reads. The
 * Weixin and Weibo paths load the image asynchronously and build and send their request only once
 * loading completes, falling back to the bundled icon when scaling yields no bitmap. The Weibo and
 * Tencent API objects are kept in fields and exposed through getters so callers can reach them
 * after a share starts.
 */
package com.zenvidor.hongyan.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.function.share.CommonShareData;
import com.zenvidor.hongyan.android.function.share.WeiboTokenStore;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareUtils {
    /**
     * Supplies resources, the Tencent instance and the app name, while each share method's
     * activity handles the SDK screens.
     */
    private Context context;
    private IWeiboShareAPI weiboShareApi;
    private Tencent tencentApi;
    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private Activity activity;

    public ShareUtils(Context context) {
        this.context = context;
    }

    /**
     * The Weibo text is the share text followed directly by the link with no separator, so "Hi "
     * and "L?code=7" give "Hi L?code=7".
     */
    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        textObject.title = title;
        textObject.text = text + url;
        return textObject;
    }

    /**
     * The transaction id is the type followed by the current time in milliseconds, or the time
     * alone for null; two calls in the same millisecond with the same type get the same id.
     */
    private static String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void setShareData(CommonShareData shareData) {
        title = shareData.getTitle();
        text = shareData.getText();
        imageUrl = shareData.getImageUrl();
        // Appends the stored invite code as a query parameter, defaulting to "0", so a link X with
        // code 7 becomes X?code=7.
        url = shareData.getUrl() + "?code=" + sfApplication.getInstance().preferences.getString("invitecode", "0");
    }

    /**
     * Null until shareToWeibo has run.
     */
    public IWeiboShareAPI getWeiboShareApi() {
        return weiboShareApi;
    }

    /**
     * Returns right after a toast when the Weixin app is missing; toTimeline picks the timeline
     * scene over a single chat.
     */
    public void shareToWeixin(final boolean toTimeline, final Activity activity) {
        if (!sfApplication.wxApi.isWXAppInstalled()) {
            ToastUtils.showBottomToast(R.string.first_install_wx);
            return;
        }
        WXWebpageObject webPayload = new WXWebpageObject();
        webPayload.webpageUrl = url;

        final WXMediaMessage mediaMessage = new WXMediaMessage(webPayload);
        mediaMessage.title = title;
        mediaMessage.description = text;

        // The request is built and sent only in onLoadingComplete; the other callbacks are empty.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // Scaled with 125 by 125 for the thumbnail, with the bundled icon used when
                // scaling returns null.
                Bitmap bmp = FileUtils2.scaleBitmap(loadedImage,
                        125, 125);
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.hongyan_icon);
                }
                mediaMessage.thumbData = FileUtils2.bitmapToBytes(bmp);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = mediaMessage;
                req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                boolean result = sfApplication.wxApi
                        .sendReq(req);
                if (!result) {
                    ImageCropper.showToast(context.getResources().getString(R.string.share_failed));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private ImageObject buildImageObject(final Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Creates and registers a new Weibo API on every call and stores it for getWeiboShareApi.
     */
    public void shareToWeibo(final Activity activity) {
        weiboShareApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.registerApp();

        final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        multiMessage.textObject = buildTextObject();

        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // Passed to scaleBitmap with 320 and 480, with the bundled icon used when scaling
                // returns null.
                Bitmap bmp = FileUtils2.scaleBitmap(loadedImage,
                        320, 480);
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.hongyan_icon);
                }

                multiMessage.imageObject = buildImageObject(bmp);

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = buildTransaction(null);
                request.multiMessage = multiMessage;
                // With the Weibo app installed, the request goes straight to it; otherwise the
                // overload taking AuthInfo and a token is used, with an empty token when none is
                // stored.
                if (weiboShareApi.isWeiboAppInstalled()) {
                    weiboShareApi.sendRequest(activity, request);
                } else {
                    AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                            "https://api.weibo.com/oauth2/default.html",
                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

                    Oauth2AccessToken oauth2AccessToken = WeiboTokenStore.readAccessToken(activity);
                    String token = oauth2AccessToken != null ? oauth2AccessToken.getToken() : "";

                    weiboShareApi.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            // A token from a completed authorisation replaces the stored one and
                            // is saved through the application context.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            WeiboTokenStore.writeAccessToken(sfApplication.getContext(), newToken);
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }

    /**
     * Uses the instance context to create the Tencent instance and read the app name, keeps the
     * activity in a field, and lets listener receive the outcome of the share.
     */
    public void shareToQq(final Activity activity, final IUiListener listener) {
        this.activity = activity;
        tencentApi = Tencent.createInstance(AppConstants.qqAppId, context);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", text);
        bundle.putString("targetUrl", url);
        if (!TextUtils.isEmpty(imageUrl)) {
            bundle.putString("imageUrl", imageUrl);
        } else {
            // When no image URL has been set, a fixed default image address is sent instead.
            bundle.putString("imageUrl", "http://images.example/logo.jpg?V2");
        }
        bundle.putString("appName", context.getString(R.string.app_name));
        tencentApi.shareToQQ(activity, bundle, listener);
    }

    /**
     * Null until shareToQq has run.
     */
    public Tencent getTencentApi() {
        return tencentApi;
    }
}

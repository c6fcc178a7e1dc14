/*
 * Runs a share screen that takes a CommonShareData from the intent, rewrites its title and text,
 * and offers WeChat (chat and moments), Weibo and QQ buttons, hiding any that the optional
 * ShareWay turns off. Taps go to a ShareUtils helper built around the same data object. QQ results
 * come back through onActivityResult into this activity's IUiListener methods, and Weibo results
 * arrive as a new intent handed to onResponse. On success the activity shows a toast, posts a
 * ShareCompleteEvent when the data's shareFrom is 0, and finishes. Without share data no view
 * wiring happens and onResume closes the screen.
 */
package com.zenvidor.hongyan.android.function.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ShareUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareActivity extends IActivity implements View.OnClickListener, IUiListener, IWeiboHandler.Response {

    /**
     * Created only in initView, so it stays null when the intent carried no share data.
     */
    private ShareUtils shareHelper;
    private Button shareWeiboButton, shareWxButton, shareWxFcButton, shareQqButton;
    private CommonShareData shareData = null;
    /**
     * Stays null when the "shareway" extra is absent, in which case all four buttons remain
     * visible.
     */
    private ShareBean.ShareWay shareWay = null;
    private String shareTitle;
    private String shareText;

    private void initView() {
        shareWxButton = (Button) findViewById(R.id.share_wx);
        shareWxFcButton = (Button) findViewById(R.id.share_wx_fc);
        shareWeiboButton = (Button) findViewById(R.id.share_weibo);
        shareQqButton = (Button) findViewById(R.id.share_qq);

        shareWxButton.setOnClickListener(this);
        shareWxFcButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);

        if (shareWay != null) {
            // A WeChat flag of 0 hides both WeChat buttons, chat and moments, since both go
            // through shareToWeixin.
            if (shareWay.getWeixin() == 0) {
                shareWxButton.setVisibility(View.GONE);
                shareWxFcButton.setVisibility(View.GONE);
            }
            if (shareWay.getQq() == 0) {
                shareQqButton.setVisibility(View.GONE);
            }
            if (shareWay.getWeibo() == 0) {
                shareWeiboButton.setVisibility(View.GONE);
            }
        }
        // The background layout acts as a dismiss area: onClick finishes the activity when it is
        // tapped.
        findViewById(R.id.rl_share_layout).setOnClickListener(this);

        shareHelper = new ShareUtils(this);
        // The helper receives the shareData object that onCreate has already updated with
        // shareTitle and shareText, so it shares the rewritten strings.
        shareHelper.setShareData(shareData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Intent intent = getIntent();
        shareData = (CommonShareData) intent.getSerializableExtra("sharedata");
        if (intent.hasExtra("shareway")) {
            shareWay = (ShareBean.ShareWay) intent.getSerializableExtra("shareway");
        }
        if (shareData != null) {
            // With a nickname present, the title is formatted from the logged-in account's
            // nickname and the text from the data's nickname; otherwise the data's own title and
            // text are kept. Either way the pair is written back below.
            if (!TextUtils.isEmpty(shareData.getHongyanNickName())) {
                shareTitle = getResources().getString(R.string.share_title, AccountManager.getInstance().getAccountInfo().getNickname());
                shareText = getResources().getString(R.string.share_text, shareData.getHongyanNickName());
            } else {
                shareTitle = shareData.getTitle();
                shareText = shareData.getText();
            }
            shareData.getImageUrl();
            shareData.getUrl();
            shareData.setTitle(shareTitle);
            shareData.setText(shareText);
            // initView runs only with share data; otherwise onResume, which follows onCreate,
            // finishes the activity.
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Weibo delivers its result as a new intent; handleWeiboResponse parses it and calls back
        // onResponse on this activity.
        if (shareHelper != null && shareHelper.getWeiboShareApi() != null) {
            shareHelper.getWeiboShareApi().handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onComplete(Object result) {
        // QQ success callback, reached through Tencent.onActivityResultData in onActivityResult.
        ToastUtils.showToast(R.string.share_success);
        // Only a shareFrom of 0 broadcasts ShareCompleteEvent; other sources get the toast and
        // finish only.
        if (shareData.getShareFrom() == 0) {
            sfApplication.postEvent(new ShareCompleteEvent());
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareData == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper.getTencentApi() != null) {
            // Passing this as the listener routes the QQ outcome to onComplete, onCancel or
            // onError here.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_wx) {
            shareHelper.shareToWeixin(false, this);

        } else if (v.getId() == R.id.share_wx_fc) {
            shareHelper.shareToWeixin(true, this);

        } else if (v.getId() == R.id.share_weibo) {
            shareHelper.shareToWeibo(this);

        } else if (v.getId() == R.id.share_qq) {
            shareHelper.shareToQq(this, this);

        } else if (v.getId() == R.id.rl_share_layout) {
            finish();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // 0: success, 1: cancelled, 2: failed
        switch (baseResponse.errCode) {
            case 0:
                ImageCropper.showToast(getString(R.string.share_success));
                if (shareData.getShareFrom() == 0) {
                    sfApplication.postEvent(new ShareCompleteEvent());
                }
                break;
            case 1:
                ImageCropper.showToast(getString(R.string.cancel));
                break;
            case 2:
                ImageCropper.showToast(getString(R.string.share_failed));
                break;
            default:
                break;
        }
        // Finishes for every error code, including unknown ones that fall to default with no
        // toast.
        finish();
    }

    @Override
    public void onCancel() {
        // QQ cancel and error only show a toast and leave the screen open, unlike onComplete,
        // which finishes.
        ImageCropper.showToast(getString(R.string.cancel));
    }

    @Override
    public void onError(UiError uiError) {
        ImageCropper.showToast(getString(R.string.share_failed));
    }

}

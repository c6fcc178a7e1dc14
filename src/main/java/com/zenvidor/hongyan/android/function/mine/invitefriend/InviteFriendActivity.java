/*
 * Shows one promotional image fetched from the server, under a title bar whose back button closes
 * the screen. onCreate inflates the layout, binds the views, then posts a request for share-page
 * info. On success the response's "share" object is mapped by Gson into an ActivitiesShareBean,
 * and its hd_bg URL is loaded into the image view; the content is then revealed and the progress
 * bar hidden. A service-error reply shows a bundled drawable instead, while any other error only
 * hides the progress bar and leaves the content hidden.
 */
package com.zenvidor.hongyan.android.function.mine.invitefriend;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.bean.ActivitiesShareBean;
import com.zenvidor.hongyan.android.function.mine.request.SharePageRequest;
import com.zenvidor.hongyan.android.log.LogUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;

import org.json.JSONObject;

public class InviteFriendActivity extends SystemBarTintActivity{

    private ImageView touchImage;

    private FrameLayout contentLayout;

    private ProgressBar loadingBar;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Runs once from onCreate. Both callbacks touch loadingBar and the content views, so initViews
     * must already have run.
     */
    private void requestSharePage(){
        String url = ApiUrls.apiUrl("share_page_info");
        new SharePageRequest(url, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // If the response has no "share" object nothing changes, so the progress bar keeps
                // showing and the content stays hidden.
                if (response.optJSONObject("share") != null){
                    Gson gson = new Gson();
                    // The nested object is turned back into JSON text so that it can go through
                    // Gson.fromJson(String, Class).
                    ActivitiesShareBean activitiesShareBean = gson.fromJson(response.optJSONObject("share").toString(),ActivitiesShareBean.class);
                    showShareInfo(activitiesShareBean);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                LogUtils.log(error.getMessage());
                // Only the service-error message switches to the local fallback image; any other
                // error is logged and ends the loading state.
                if (ErrorCollector.serviceError.equals(error.getMessage())){
                    showFallbackImage();
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        }).post();
    }

    private void showFallbackImage(){
        touchImage.setImageResource(R.drawable.splash1);
        contentLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    private void initViews(){
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_share_invitefriend);
        titleBar.setOnBackClickListener(backClickListener);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        touchImage = (ImageView) findViewById(R.id.touchiv);
        // FIT_CENTER scales the whole image to fit inside the view and keeps its aspect ratio, for
        // both the remote image and the fallback image.
        touchImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initViews();
        requestSharePage();
    }

    private void showShareInfo(ActivitiesShareBean share){
        ImageLoader.getInstance().displayImage(share.getHd_bg(), touchImage);
        contentLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }
}

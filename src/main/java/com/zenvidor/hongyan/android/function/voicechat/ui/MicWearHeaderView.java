/*
 * Extends WearHeaderView with a microphone-seat layout. initViews inflates wear_header_mic_view
 * and fills both the inherited header and crown fields and this class's microphone status, MVP
 * badge and speaking animation views. Callers then toggle the status and badge, start the speaking
 * animation and hide the crown.
 */
package com.zenvidor.hongyan.android.function.voicechat.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.WearHeaderView;

public class MicWearHeaderView extends WearHeaderView {
    private ImageView micStatusView, mvpView, voiceAnimView;
    private AnimationDrawable voiceAnimation;

    public MicWearHeaderView(Context context) {
        super(context);
    }

    public MicWearHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MicWearHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Inflates into this view; the inherited headerView, crownLayout, crownNumText and
        // crownImage fields are taken from this layout as well as the new views.
        LayoutInflater.from(context).inflate(R.layout.wear_header_mic_view, this, true);
        headerView = (HeaderView) findViewById(R.id.header_view);
        micStatusView = (ImageView) findViewById(R.id.iv_microphone_status);
        crownLayout = (RelativeLayout) findViewById(R.id.rl_crown_layout);
        crownNumText = (TextView) findViewById(R.id.tv_crown_num);
        crownImage = (ImageView) findViewById(R.id.crown_img);
        voiceAnimView = (ImageView) findViewById(R.id.avatar_voice_anim);
        mvpView = (ImageView) findViewById(R.id.iv_mvp);
    }

    public void setMicStatusVisible(boolean isVisible) {
        if (isVisible) {
            micStatusView.setVisibility(VISIBLE);
        } else {
            micStatusView.setVisibility(GONE);
        }
    }

    public void setMvpVisible(boolean isVisible) {
        if (isVisible) {
            mvpView.setVisibility(VISIBLE);
        } else {
            mvpView.setVisibility(GONE);
        }
    }

    public void startVoiceAnim(){
        if (voiceAnimView != null) {
            // Deferred with post to a later turn of the UI thread; the view's background must be
            // an AnimationDrawable or the cast throws ClassCastException.
            voiceAnimView.post(new Runnable() {
                @Override
                public void run() {
                    voiceAnimation = (AnimationDrawable) voiceAnimView.getBackground();
                    voiceAnimation.start();
                }
            });
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void hideCrown() {
        crownLayout.setVisibility(GONE);
    }

    public View getAvatarPicView() {
        // Returns the inherited headerView found in initViews, null if initViews has not run.
        return headerView;
    }
}

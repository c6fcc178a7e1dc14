/*
 * Shows the invite-reward page: total reward, withdrawable balance, reward rules, the invite
 * record list and a rotating two-line broadcast. onCreate builds the title bar and views. It then
 * starts two requests: the share-records request, answered by this activity's onSuccess and
 * onError, and the user-info request, which alone drives the loading frame. The broadcast
 * alternates between two layouts. showMarquee fills one layout and slides it up, and the end of
 * that slide starts a five-second timer. When the timer finishes, that layout slides out, and the
 * start of the slide-out shows the next frame in the other layout. The cycle repeats until onPause
 * stops it.
 */
package com.zenvidor.hongyan.android.function.Invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.LoadingFrame;
import com.zenvidor.hongyan.android.function.Invite.adapter.InviteRecordAdapter;
import com.zenvidor.hongyan.android.function.Invite.request.ShareRecordsRequest;
import com.zenvidor.hongyan.android.function.Invite.bean.InviteShareBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.UserInfoRequest;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关于邀请送现金的的页面
 */

public class InviteDetailActivity extends SystemBarTintActivity implements SecureRequest.ResponseListener<InviteShareBean> {
    private SimpleActionBar actionBar;

    //上面三个textview 的TextView类型成员变量
    private TextView coinGetText,coinWithDrawText;
    //提现
    private TextView drawText;

    //两个动画
    private Animation slideUpAnim, slideOverAnim;
    //广播的布局和文本
    private TextView boardCastOneText,boardCastTwoText;
    /**
     * The two broadcast layouts take turns; each holds a first and second line, and the Extra
     * texts belong to boardCastExtraLayout.
     */
    private TextView boardCastOneExtraText, boardCastTwoExtraText;
    private LinearLayout boardCastLayout, boardCastExtraLayout;
    private LinearLayout shareFriendLayout;
    private InviteRecordAdapter recordAdapter;
    private TextView explanationText;
    private RecyclerView recordList;
    /**
     * 没有记录时候显示的内容
     */
    private TextView recordTipsText;
    /***
     * 下一个广播播放时候使用，真为使用第一个做广播
     */
    private boolean useFirstBoardCast = true;
    /**
     * Started by the slide-up end handler, so it has to exist before any broadcast finishes
     * sliding up; initView creates it last, after the marquee list is still empty.
     */
    private InviteCountDownTimer countDownTimer;

    /**
     * Last share-records reply; stays null until the first success, and the withdraw button then
     * passes 0.
     */
    private InviteShareBean shareBean;

    /**
     * Its replies arrive at this activity's onSuccess and onError; every later put is guarded by
     * isRequested reporting false.
     */
    private ShareRecordsRequest shareLoader;
    /**
     * Broadcast frames rebuilt in onSuccess, each pairing two consecutive marquee strings.
     */
    private List<MarqueeItem> marqueeItems;
    /**
     * Index of the frame currently shown; wraps back to 0 past the last frame.
     */
    private int marqueeIndex;
    private UserBean userBean;
    private LoadingFrame loadingFrame;


    private void initView() {

        // The retry button of the loading frame re-runs loadInviteData, which shows loading again.
        loadingFrame = (LoadingFrame) findViewById(R.id.loading_frame);                 //找到加载的时候转圈的布局
        loadingFrame.showLoading();
        loadingFrame.setOnRetryListener(new LoadingFrame.OnRetryListener() {
            @Override
            public void onRetry() {
                loadInviteData();
            }
        });

        recordTipsText = (TextView) findViewById(R.id.tv_record_tips);
        recordList = (RecyclerView) findViewById(R.id.rv_record);
        coinGetText = (TextView) findViewById(R.id.tv_coin_get);
        drawText = (TextView) findViewById(R.id.tv_draw);
        shareFriendLayout = (LinearLayout) findViewById(R.id.ll_share2_friend);
        boardCastOneText = (TextView) findViewById(R.id.tv_board_cast_one);
        boardCastTwoText = (TextView) findViewById(R.id.tv_board_cast_two);

        shareLoader = new ShareRecordsRequest(this);

        recordAdapter = new InviteRecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        recordList.setLayoutManager(new LinearLayoutManager(this));

        explanationText = (TextView) findViewById(R.id.tv_explanation);
        boardCastLayout = (LinearLayout) findViewById(R.id.ll_board_cast);
        coinWithDrawText = (TextView) findViewById(R.id.tv_coin_with_draw);

        boardCastExtraLayout = (LinearLayout) findViewById(R.id.ll_board_cast_extra);
        boardCastOneExtraText = (TextView) findViewById(R.id.tv_board_cast_one_extra);
        boardCastTwoExtraText = (TextView) findViewById(R.id.tv_board_cast_two_extra);

        marqueeItems = new ArrayList<>();


        // Passes the last known withdrawable amount to the checkout screen, or 0 if the share data
        // has not arrived yet.
        drawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提现
                float availableMoeny =0;//余额
                if (shareBean!=null){
                    availableMoeny =shareBean.getAvailable_money();               //获取可提现的金额
                }
                CheckOutActivity.start(InviteDetailActivity.this,availableMoeny);
            }
        });


        shareFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteShareBean inviteShareBean = shareBean;
            }
        });
        
        // The share request is put here first, so the put inside loadInviteData only runs if
        // isRequested still reports false; its restartMarquee finds the list empty and starts
        // nothing.
        shareLoader.put();
        loadInviteData();

        slideOverAnim =  AnimationUtils.loadAnimation(this, R.anim.slide_over);
        slideOverAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Runs when the shown layout begins sliding out: advances the index with
                // wrap-around and shows the next frame in the other layout. Both layouts therefore
                // animate at the same time. With three frames the index goes 0, 1, 2, 0; get is
                // called without a size check.
                marqueeIndex++;
                if (marqueeIndex >= marqueeItems.size()) {
                    marqueeIndex = 0;
                }

                MarqueeItem marqueeItem = (marqueeItems.get(marqueeIndex));
                if(marqueeItem != null)
                    showMarquee(marqueeItem.firstLine, marqueeItem.secondLine);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // showMarquee has already flipped the flag for the incoming layout, so true here
                // means the first layout is the one that slid out and is now hidden.
                if(useFirstBoardCast)
                    boardCastLayout.setVisibility(View.INVISIBLE);
                else
                    boardCastExtraLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideUpAnim =  AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each completed slide-up restarts the five-second hold before the next slide-out.
                countDownTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 5000 ms in total with 1000 ms ticks; only the finish is acted on.
        countDownTimer = new InviteCountDownTimer(this, 5000, 1000);
    }


    private void initTitleBar() {
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);                   //找到ActionBar
        actionBar.setTitle(getString(R.string.invite_presents));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Shows frame 0 again after onPause hid both layouts and reset the flag, so it lands in the
     * first layout; does nothing while there are no frames.
     */
    private void restartMarquee() {
        marqueeIndex = 0;
        if(marqueeItems.size() > 0) {
            MarqueeItem marqueeItem = (marqueeItems.get(marqueeIndex));
            if(marqueeItem != null)
                showMarquee(marqueeItem.firstLine, marqueeItem.secondLine);
        }
    }

    /**
     * Cancels both animations and the timer, hides both layouts with GONE and resets the flag so
     * the next frame goes to the first layout; each field is null-checked.
     */
    private void stopAnimations() {

        if(slideUpAnim != null)
            slideUpAnim.cancel();
        if(slideOverAnim != null)
            slideOverAnim.cancel();
        if(countDownTimer != null)
            countDownTimer.cancel();

        if(boardCastLayout != null)
            boardCastLayout.setVisibility(View.GONE);
        if(boardCastExtraLayout != null)
            boardCastExtraLayout.setVisibility(View.GONE);
        useFirstBoardCast = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_detail);

        /* 初始化标题栏 */
        initTitleBar();
        initView();
    }

    /**
     * Static and holding the activity only weakly, so a pending timer does not keep the activity
     * reachable; it does nothing once the activity is gone.
     */
    private static class InviteCountDownTimer extends CountDownTimer {
        private WeakReference<InviteDetailActivity> activityRef;

        public InviteCountDownTimer(InviteDetailActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // 代表 广播 播放完一个了
            InviteDetailActivity activity = activityRef.get();
            if (activity!=null){
                LinearLayout boardCastLayout =activity.boardCastLayout;
                LinearLayout boardCastExtraLayout =activity.boardCastExtraLayout;
                // showMarquee flipped the flag after filling a layout, so false means the first
                // layout is on screen and is the one to slide out.
                if (!activity.useFirstBoardCast){
                    boardCastLayout.startAnimation(activity.slideOverAnim);
                }else {
                    boardCastExtraLayout.startAnimation(activity.slideOverAnim);
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(countDownTimer != null)
            countDownTimer.cancel();
        stopAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-issues the share request only if it was not made, then restarts the broadcast from
        // frame 0 because onPause stopped it.
        if (shareLoader!=null && !shareLoader.isRequested()){
            shareLoader.put();
        }
        restartMarquee();
    }

    /**
     * Stops at the no-network state when offline or when no account is signed in. Otherwise it
     * posts the user-info request, whose success alone hides the loading frame, and puts the share
     * request if it has not been requested.
     */
    public void loadInviteData() {
        loadingFrame.showLoading();
        //判断网络
        if (!NetworkUtils2.isNetworkAvailable(InviteDetailActivity.this) || AccountManager.getInstance().getAccountInfo() == null) {
            ToastUtils.showToast(R.string.network_unknow_error);
            loadingFrame.showNoNetwork();
            return;
        }
        //用于网络加载
        UserInfoRequest userInfoRequest =
                new UserInfoRequest(ApiUrls.apiUrl("usercenterbaseV3"), null, new SecureRequest.ResponseListener<UserBean>() {
                    @Override
                    public void onSuccess(UserBean userBean) {
                        InviteDetailActivity.this.userBean = userBean;
                        loadingFrame.hideLoading();
                        //可以关闭加载中的View进度框
                    }

                    @Override
                    public void onError(ErrorCollector collector) {
                        // Ignored while finishing; otherwise the no-network state offers retry
                        // through loadInviteData.
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.showToast(collector.getMessage());
                        loadingFrame.showNoNetwork();
                    }
                });
        userInfoRequest.post();
        if (shareLoader!=null && !shareLoader.isRequested()){
            shareLoader.put();
        }
        restartMarquee();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, InviteDetailActivity.class);
        context.startActivity(starter);
    }

    /**
     * One broadcast frame; secondLine stays null for the last frame when the marquee list has an
     * odd length.
     */
    private class MarqueeItem {
        private String firstLine;
        private String secondLine;
    }

    @Override
    public void onSuccess(InviteShareBean inviteShareBean) {
        if (isFinishing()){
            return;
        }
        shareBean = inviteShareBean;
        //拿到了shareBean的对象，用于显示上面三个可获得 已获得 和可提现
        recordAdapter.setRecords(inviteShareBean.getDetail());
        // The tips text replaces the list when there are no records.
        if (inviteShareBean.getDetail().size() > 0) {
            recordList.setVisibility(View.VISIBLE);
            recordTipsText.setVisibility(View.GONE);
        } else {
            recordTipsText.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        }
        coinGetText.setText(String.format(getString(R.string.with_float), inviteShareBean.getAll_reward()));
        coinWithDrawText.setText(String.format(getString(R.string.with_float), inviteShareBean.getAvailable_money()));
        StringBuilder builder = new StringBuilder();
        // Joins the rules with line breaks and none after the last: rules a, b, c become three
        // lines.
        for (int i = 0; i < inviteShareBean.getReward_rules().size(); i++) {
            builder.append(inviteShareBean.getReward_rules().get(i));
            if (i < inviteShareBean.getReward_rules().size() - 1) {
                builder.append("\n");
            }
        }
        explanationText.setText(builder);
        // Groups strings by i/2: the first of each pair creates a frame and the second fills its
        // second line. Five strings give frames {0,1}, {2,3} and {4, null}, filling slots 0 to 2
        // of the five-slot array.
        int hintCount = inviteShareBean.getMarquee().size();          //广播个数
        MarqueeItem[] marqueeTmp = new MarqueeItem[hintCount];
        for (int i = 0; i < hintCount; i++) {
            String hint = inviteShareBean.getMarquee().get(i);
            if (marqueeTmp[i/2] == null) {
                MarqueeItem marqueeItem = new MarqueeItem();
                marqueeItem.firstLine = hint;
                marqueeTmp[i / 2] = marqueeItem;
            } else {
                marqueeTmp[i / 2].secondLine = hint;
            }
        }

        // Copies the filled slots in order and stops at the first empty one, which for five
        // strings is slot 3.
        marqueeItems.clear();
        for(int i = 0; i < hintCount; i++) {
            if (marqueeTmp[i] != null) {
                marqueeItems.add(marqueeTmp[i]);
            } else {
                break;
            }
        }

        // Shows the first frame at once, or nothing when there are no frames; the flag is not
        // reset, so the frame goes to whichever layout is next.
        marqueeIndex = 0;
        if(marqueeIndex < marqueeItems.size()) {
            MarqueeItem marqueeItem = marqueeItems.get(marqueeIndex);
            if(marqueeItem != null)
                showMarquee(marqueeItem.firstLine, marqueeItem.secondLine);
        }
    }

    /**
     * Fills the layout the flag points to, makes it visible, starts the slide-up and flips the
     * flag so the next frame uses the other layout. Both layouts share the one slideUpAnim
     * instance.
     */
    private void showMarquee(String text, String textSecond){

        if(useFirstBoardCast) {
            boardCastOneText.setText(text);
            boardCastTwoText.setText(textSecond);
            boardCastLayout.setVisibility(View.VISIBLE);
            boardCastLayout.startAnimation(slideUpAnim);
            useFirstBoardCast = false;
        } else {
            boardCastOneExtraText.setText(text);
            boardCastTwoExtraText.setText(textSecond);
            boardCastExtraLayout.setVisibility(View.VISIBLE);
            boardCastExtraLayout.startAnimation(slideUpAnim);
            useFirstBoardCast = true;
        }
    }



    @Override
    public void onError(ErrorCollector collector) {
        if(isFinishing()){
            return;
        }
        ToastUtils.showToast(collector.toString());
    }
}

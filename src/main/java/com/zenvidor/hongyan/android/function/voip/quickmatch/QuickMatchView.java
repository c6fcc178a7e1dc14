/*
 * Drives the quick-match screen inflated from a ViewStub. It switches between idle, matching and
 * waiting layouts, runs the server match request and a once-per-second countdown, and hands a
 * finished call to MatchListener. The match button toggles between startMatch and stopMatch.
 * startMatch shows a rotating avatar pager and sends QuickMatchRequest, whose result reaches
 * onMatchFound three seconds later. onMatchFound stores matchBean, starts the countdown and,
 * unless isShenhePassed is true, chains requestBeautyInfo into requestVoip, which reports the
 * VoipBean through onMatchSuccess. One main-looper handler carries every delayed step, so clearing
 * it in stopMatch or startCountdown cancels all pending steps at once.
 */
package com.zenvidor.hongyan.android.function.voip.quickmatch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.component.LoopViewPager;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.VipPurchaseHelper;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.MediaType;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.invitecall.InviteCallRequest;
import com.zenvidor.hongyan.android.function.voip.request.VoipCallRequest;
import com.zenvidor.hongyan.android.pluginupdate.request.BeautyVoiceInfoRequest;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderManager;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.opensource.svgaplayer.SVGAImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class QuickMatchView {

    private int chatType;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ViewStub matchStub;
    private View matchView;
    private TextView statusText;
    private TextView timeText;
    private CircleImageView userAvatar;
    private CircleImageView beautyAvatar;
    private Button matchButton;
    private TextView priceDesc;
    private TextView beautyToggle;
    private LinearLayout faceButton;
    private ImageView iconView;
    private ImageView backButton;
    private LoopViewPager avatarPager;
    private RelativeLayout animLayout;
    private TextView tipsText;
    private SVGAImageView beautyAnim;
    private LinearLayout matchingLayout;
    private boolean faceless = false;
    /**
     * Countdown length in seconds used until a match bean supplies max_wait_seconds.
     */
    private int defaultWaitSeconds = 20;
    private QuickMatchBean matchBean;
    /**
     * Twenty placeholder faces: index 0 fills the beauty avatar while idle, and the pager adapter
     * indexes this array directly by position.
     */
    private int[] avatarRes = new int[]{R.drawable.qm_avatar1, R.drawable.qm_avatar2,
            R.drawable.qm_avatar3, R.drawable.qm_avatar4, R.drawable.qm_avatar5,
            R.drawable.qm_avatar6, R.drawable.qm_avatar7, R.drawable.qm_avatar8,
            R.drawable.qm_avatar9, R.drawable.qm_avatar10, R.drawable.qm_avatar11,
            R.drawable.qm_avatar12, R.drawable.qm_avatar13, R.drawable.qm_avatar14,
            R.drawable.qm_avatar15, R.drawable.qm_avatar16, R.drawable.qm_avatar17,
            R.drawable.qm_avatar18, R.drawable.qm_avatar19, R.drawable.qm_avatar20};
    private MatchListener matchListener;
    private QuickMatchRequest matchRequest;
    /**
     * Holds this view's most recently created call request, which overwrites the previous one.
     */
    private VoipCallRequest voipRequest;
    private BeautyWearInfoBean beautyWearInfo;
    private FrameLayout voipMatchPreview;
    private SurfaceView previewView = VoipManager.getInstance().getRendererView();
    /**
     * True from startMatch until the button or a video-mode timeout stops matching; the button
     * handler reads it to decide whether to start or cancel.
     */
    private boolean matching;
    private BeautyVoiceInfoRequest beautyInfoRequest;
    /**
     * Field initializers run top to bottom and defaultWaitSeconds is declared above, so this
     * starts at 20.
     */
    private int countdown = defaultWaitSeconds;
    private boolean hideModeLabel;
    private FaceToggleListener faceListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    showExitDialog();
                    break;
                case R.id.btn_match:
                    // The flag is flipped before the call, so a click during matching cancels
                    // without hiding the view, and the next click starts again.
                    if (matching) {
                        matching = false;
                        stopMatch(false);
                    } else {
                        matching = true;
                        startMatch();
                    }
                    break;
                case R.id.radio_beauty:
                    // Users without VIP get the purchase dialog, and the return leaves the beauty
                    // toggle's selected state unchanged.
                    if (!AccountManager.getInstance().isPurchasedVip()) {
                        // 203: quick match buy scene
                        VipPurchaseHelper.showOpenVipDialog((Activity) context, R.string.str_no_open_vip_tips_match, 203);
                        return;
                    }
                    beautyToggle.setSelected(!beautyToggle.isSelected());
                    break;
                case R.id.btn_face:
                    if (faceListener != null) {
                        // The listener receives the new state first. The label then shows the
                        // faceless title and turns selected when switching to faceless, and the
                        // flag is flipped last so the next click reverses it.
                        faceListener.onFaceToggled(!faceless);
                        if (!faceless) {
                            ((TextView) matchView.findViewById(R.id.tv_face)).setText(R.string.title_btn_faceless);
                            ((TextView) matchView.findViewById(R.id.tv_face)).setSelected(true);
                        } else {
                            ((TextView) matchView.findViewById(R.id.tv_face)).setText(R.string.title_btn_face);
                            ((TextView) matchView.findViewById(R.id.tv_face)).setSelected(false);
                        }
                        faceless = !faceless;
                    }
                    break;
            }
        }
    };

    /**
     * Inflates the ic_voip_match stub, which works only once per parent because an inflated
     * ViewStub is replaced in the layout.
     */
    public QuickMatchView(Context context, int chatType, View parentView, boolean hideModeLabel) {
        this.chatType = chatType;
        this.context = context;
        this.hideModeLabel = hideModeLabel;
        matchStub = (ViewStub) parentView.findViewById(R.id.ic_voip_match);
        matchView = matchStub.inflate();
        statusText = (TextView) matchView.findViewById(R.id.tv_match_status);
        timeText = (TextView) matchView.findViewById(R.id.tv_time);
        userAvatar = (CircleImageView) matchView.findViewById(R.id.avatar_user);
        beautyAvatar = (CircleImageView) matchView.findViewById(R.id.avatar_beauty);
        matchButton = (Button) matchView.findViewById(R.id.btn_match);
        priceDesc = (TextView) matchView.findViewById(R.id.tv_price_desc);
        beautyToggle = (TextView) matchView.findViewById(R.id.radio_beauty);
        faceButton = (LinearLayout) matchView.findViewById(R.id.btn_face);
        iconView = (ImageView) matchView.findViewById(R.id.iv_icon);
        backButton = (ImageView) matchView.findViewById(R.id.btn_back);
        avatarPager = (LoopViewPager) matchView.findViewById(R.id.looper_avatar);
        animLayout = (RelativeLayout) matchView.findViewById(R.id.rl_anim);
        tipsText = (TextView) matchView.findViewById(R.id.tv_match_tips);
        // Starts in the idle layout: no match animation and no matching row, with the static
        // beauty avatar shown.
        animLayout.setVisibility(View.GONE);
        beautyAvatar.setVisibility(View.VISIBLE);
        beautyAnim = (SVGAImageView) matchView.findViewById(R.id.anim_beauty);
        matchingLayout = (LinearLayout) matchView.findViewById(R.id.ll_matching);
        matchingLayout.setVisibility(View.GONE);
        if (chatType == MediaType.VIDEO.getCode()) {
            showVideoLayout();
        } else {
            showVoiceLayout();
        }

        priceDesc.setVisibility(View.GONE);

        backButton.setOnClickListener(clickListener);
        matchButton.setOnClickListener(clickListener);
        beautyToggle.setOnClickListener(clickListener);
        faceButton.setOnClickListener(clickListener);
        // Shows the signed-in user's own header image beside the placeholder beauty avatar.
        ImageLoaderManager.getInstance().displayImage(AccountManager.getInstance().getAccountInfo().getHeader(), userAvatar);
        beautyAvatar.setImageResource(avatarRes[0]);
        avatarPager.setVisibility(View.GONE);
        // With hideModeLabel set, matching begins at once, but startMatch then skips the server
        // request, so only the matching layout is shown.
        if (hideModeLabel) {
            matching = true;
            startMatch();
        }
    }

    private void showVideoLayout() {
        voipMatchPreview = (FrameLayout) matchView.findViewById(R.id.voip_match_large_preview);
        iconView.setImageResource(R.drawable.icon_voip_video_match);
        faceButton.setVisibility(View.VISIBLE);
        priceDesc.setText(R.string.tips_voip_match_video);
        tipsText.setText(context.getString(R.string.tips_voip_match, context.getString(R.string.title_video_mode)));
    }

    private void showVoiceLayout() {
        iconView.setImageResource(R.drawable.icon_voip_voice_match);
        faceButton.setVisibility(View.GONE);
        priceDesc.setText(R.string.tips_voip_match_voice);
        // Passing an empty mode string leaves the mode name out of the tip when hideModeLabel is
        // set.
        String modeStr = hideModeLabel ? "" : context.getString(R.string.title_voice_mode);
        tipsText.setText(context.getString(R.string.tips_voip_match, modeStr));
    }

    /**
     * Hides the whole match view, then sends the invite call with a null listener, so its result
     * is not handled here.
     */
    private void sendInviteCall() {
        stopMatch(true);
        InviteCallRequest request = new InviteCallRequest(null);
        request.put();
    }

    private void showMatchingState() {
        matchingLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);

        statusText.setText(context.getString(R.string.tips_match_status_matching));
        timeText.setVisibility(View.GONE);
        animLayout.setVisibility(View.VISIBLE);
        beautyAnim.setVisibility(View.VISIBLE);
        beautyAvatar.setVisibility(View.GONE);
        matchButton.setBackgroundResource(R.drawable.bg_voip_match_cancel);
        matchButton.setText(R.string.title_match_cancel);

        // The pager advances every 1500 ms while matching; onMatchFound hides it, and stopMatch
        // hides its containing layouts.
        avatarPager.setBoundaryCaching(true);
        avatarPager.setInterval(1500);
        avatarPager.startLoop();
        avatarPager.setAdapter(new CustomBasePagerAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CircleImageView imageView = new CircleImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBorderColor(context.getResources().getColor(R.color.voip_match_avatar_border_color));
                imageView.setBorderWidth(DensityUtils.dp2px(3.0f));
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(74.0f), DensityUtils.dp2px(74.0f)));
                imageView.setImageResource(avatarRes[position]);
                return imageView;
            }

            @Override
            public int getCount() {
                return avatarRes.length;
            }
        });
        avatarPager.setVisibility(View.VISIBLE);
    }

    private void startCountdown() {
        // Clears all queued handler work, including any earlier tick, so only one countdown loop
        // runs at a time.
        handler.removeCallbacksAndMessages(null);
        timeText.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a 20-second wait, the first run shows 00:19 at once and the last shows
                // 00:00 nineteen seconds later; the next run finds 0 and ends the round about 20
                // seconds after it began.
                if (countdown == 0) {
                    // The countdown is reset for the next round, and returning without a repost
                    // ends the loop.
                    countdown = matchBean.getMax_wait_seconds();
                    handler.removeCallbacks(this);
                    // When no matches remain, the listener is told about the timeout and a dialog
                    // that closes the activity is shown.
                    if (matchBean.getRemain_count() == 0) {
                        matchListener.onMatchTimeout();
                        showNoDataDialog();
                    } else {
                        // In voice mode the listener handles the timeout. In video mode the view
                        // simply returns to idle, with matching cleared so the button can start
                        // again.
                        if (!VoipManager.getInstance().isVideoMode()) {
                            matchListener.onMatchTimeout();
                        } else {
                            matching = false;
                            stopMatch(false);
                        }
                    }
                    return;
                }
                countdown -= 1;
                // Minutes come from countdown % 3600 / 60 and seconds from countdown % 60, so 75
                // shows as 01:15.
                timeText.setText(String.format("%02d:%02d", countdown % 3600 / 60, countdown % 60));
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void showNoDataDialog() {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDescription(R.string.tips_quick_match_nodata);
        // Touching outside cannot dismiss the dialog, so the user must press OK, which sends the
        // invite call and finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkButton(R.string.str_ikown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInviteCall();
                ((Activity) context).finish();
            }
        });
        dialog.show();
    }

    private void showExitDialog() {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setOkButton(R.string.str_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK acts only when a MatchListener is set: it hides the view through
                // sendInviteCall and then reports the cancel.
                if (matchListener != null) {
                    sendInviteCall();
                    matchListener.onMatchCancel();
                }
            }
        });
        dialog.setCancelButton(R.string.title_think_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setDescription(R.string.tips_close_quick_match);
        dialog.show();
    }

    public void startMatch() {
        showMatchingState();
        if (!hideModeLabel) {
            // The first match sends "0"; later matches send the id from the previous matchBean.
            String matchId = matchBean != null ? matchBean.getMatch_id() : "0";
            requestMatch(matchId, chatType);
        }
    }

    public void setMatchListener(MatchListener matchListener) {
        this.matchListener = matchListener;
    }

    public void setFaceListener(FaceToggleListener listener) {
        faceListener = listener;
        // The listener is called at once with false, matching the initial non-faceless label;
        // passing null throws a NullPointerException here.
        listener.onFaceToggled(false);
    }

    public void stopMatch(boolean disMiss) {
        // Clearing the handler also cancels a pending three-second onMatchFound post, the
        // countdown ticks and a delayed onMatchSuccess.
        handler.removeCallbacksAndMessages(null);
        if (matchBean != null) {
            // Resets the countdown to the last bean's maximum wait, or to 20 seconds before any
            // match has been found.
            countdown = matchBean.getMax_wait_seconds();
        } else {
            countdown = defaultWaitSeconds;
        }
        animLayout.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        matchButton.setText(R.string.title_start_match);
        matchButton.setBackgroundResource(R.drawable.bg_btn_matching);
        // Only a true argument hides the whole match view; false just restores the idle button and
        // icon.
        if (disMiss) {
            matchView.setVisibility(View.GONE);
        }
    }

    public QuickMatchBean getMatchBean() {
        return matchBean;
    }

    private void onMatchFound(QuickMatchBean bean) {
        if (bean != null) {
            // The stored bean supplies the match id for the next match request and for
            // requestVoip, and the remain count checked at timeout.
            matchBean = bean;
            countdown = bean.getMax_wait_seconds();
            startCountdown();
            animLayout.setVisibility(View.GONE);
            statusText.setText(R.string.tips_match_status_waiting);
            avatarPager.setVisibility(View.GONE);
            // The placeholder avatar is kept when the bean has no beauty header.
            if (!TextUtils.isEmpty(bean.getBeauty_header())) {
                ImageLoader.loadImage(bean.getBeauty_header(), beautyAvatar);
            }
            beautyAvatar.setVisibility(View.VISIBLE);
            // When isShenhePassed is true, the flow stops at the waiting state: no beauty info or
            // call request is made.
            if(AccountManager.getInstance().isShenhePassed()){
                return;
            }
            // The chat scene code travels through requestBeautyInfo into requestVoip as the call
            // type.
            requestBeautyInfo(bean.getBeauty_uid(), chatType, ChatScene.QUICK_MATCH.getCode());
        }
    }

    private void requestMatch(String matchId, int chatType) {
        matchRequest = new QuickMatchRequest(matchId, chatType, new SafeResponseCallback<QuickMatchBean>(context) {
            @Override
            public void handleError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }

            @Override
            public void handleSuccess(final QuickMatchBean result) {
                // Showing the result three seconds later keeps the matching animation on screen.
                // The post sits on the shared handler, so stopMatch in that window drops the
                // result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onMatchFound(result);
                    }
                }, 3000);
            }
        });
        // The request is sent only if this new instance reports it has not been sent yet.
        if (!matchRequest.isRequested()) {
            matchRequest.put();
        }
    }

    private void requestVoip(final String uid, final int chatType, final int callType, final BeautyVoiceOrVideoInfoBean beautyVoiceOrVideoInfoBean) {
        // matchBean must already be set; the shown path reaches here only after onMatchFound has
        // stored it.
        voipRequest = new VoipCallRequest(uid, chatType, callType, null, matchBean.getMatch_id(), new SecureRequest.ResponseListener<VoipBean>() {
            @Override
            public void onSuccess(final VoipBean bean) {
                // Copies the target, chat type, wear info, remaining match count, beauty info and
                // the same 203 buy scene used by the VIP dialog onto the returned bean for the
                // listener.
                bean.setTarget_uid(uid);
                bean.setChat_type(chatType);
                bean.setBeautyWearInfoBean(beautyWearInfo);
                bean.setQuick_match_remain_count(matchBean.getRemain_count());
                bean.setBuyScene(203);
                bean.setBeautyVoiceOrVideoInfoBean(beautyVoiceOrVideoInfoBean);
                // If RTM is logged in, the bean is passed on at once. Otherwise beauty calls are
                // disabled and the bean is passed on three seconds later through the handler,
                // where stopMatch can still cancel it.
                if (VoipManager.getInstance().isRtmLoggedIn()) {
                    if (matchListener != null) {
                        matchListener.onMatchSuccess(bean);
                    }
                } else {
                    if (!VoipManager.getInstance().isRtmLoggedIn()) {
                        VoipCallHelper.setBeautyCallEnabled(false);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            matchListener.onMatchSuccess(bean);
                        }
                    }, 3000);

                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if (!voipRequest.isRequested()) {
            voipRequest.put();
        }
    }

    private void requestBeautyInfo(String uid, int chatType, int callType) {
        beautyInfoRequest = new BeautyVoiceInfoRequest(uid, new SecureRequest.ResponseListener<BeautyVoiceOrVideoInfoBean>() {
            @Override
            public void onSuccess(BeautyVoiceOrVideoInfoBean result) {
                    // The wear info is cached on the view so requestVoip's success handler can
                    // attach it to the VoipBean.
                    beautyWearInfo = result.getWear_gift_info();
                    // A successful beauty info lookup leads straight into the call request with
                    // the same uid, chat type and call type.
                    requestVoip(uid, chatType, callType, result);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if (!beautyInfoRequest.isRequested()) {
            beautyInfoRequest.put();
        }
    }

    public interface MatchListener {
        void onMatchSuccess(VoipBean bean);

        void onMatchTimeout();

        void onMatchCancel();
    }

    public interface FaceToggleListener {
        void onFaceToggled(boolean faceless);
    }
}

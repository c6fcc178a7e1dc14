/*
 * Drives a two-team PK panel in a voice chat room. It inflates the panel from a ViewStub only when
 * first needed, fills in the blue team (number 1) and the red team (number 2) with avatars, scores
 * and member counts, and runs the phase timers. Input arrives through onResult with a room detail,
 * PK start and end messages, heartbeats, and remote voice join or leave events; these reach pkBean
 * and the views through applyPkInfo, updateFromHeartbeat, onPkEnd or setMemberOnline. applyPkInfo
 * turns server-relative seconds into one of three chains: a pre-start countdown that hands off to
 * startPkTimers, a running contest whose burst timer leads to the pulsing burst label, or a result
 * phase whose close timer ends in onPkClosed. The nested timers hold only weak references and call
 * back through the fragment's getRoomController() or the controller itself; release and
 * clearPkState cancel them and every post on the shared static mainHandler.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.RoomDetailCallback;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.PKActBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.PKActivityWinnerBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.PKUserBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.request.PkInfoRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.PkJoinRequest;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityStartMessage;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imlib.model.MessageContent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ChatRoomPkController implements RoomDetailCallback, HeartBeatManager.HeartBeatListener {
    /**
     * Static, so every controller instance shares it. Calling removeCallbacksAndMessages(null) on
     * it drops the delayed result hide from onPkEnd and any queued voice callbacks, whichever
     * instance posted them.
     */
    private static final Handler mainHandler = new Handler(sfApplication.getContext().getMainLooper());
    private final Context context;
    private final ChatRoomDetailFragment fragment;
    private final View rootView;
    private final PreferenceHelper preferences;

    /**
     * Seconds from server-relative now to the pk end, set in applyPkInfo and passed to
     * startPkTimers while the contest is running.
     */
    private int pkRemainSeconds;

    /**
     * Current PK info; null means no contest is shown. Set only in applyPkInfo and cleared in
     * clearPkState. The click handler, playAvatarAnim, setMemberOnline and the close timer in
     * onPkEnd all skip their work while it is null.
     */
    private PKActBean pkBean;
    /**
     * Null until bindViews inflates panelStub. The null checks on it elsewhere exist because a
     * ViewStub can be inflated only once; after that it is no longer in the layout.
     */
    private View panelView;
    private ViewStub panelStub;
    private LinearLayout blueJoinButton;
    private LinearLayout redJoinButton;
    private TextView blueCountText;
    private TextView redCountText;
    private TextView blueNickname;
    private TextView redNickname;
    private TextView themeText;
    private TextView blueScoreText;
    private TextView redScoreText;
    private CircleImageView redAvatar, blueAvatar;
    private ImageView redAvatarAnim, blueAvatarAnim;
    private AnimationDrawable redAnimDrawable, blueAnimDrawable;
    private long lastTickMillis;
    private TextView timeText;
    private ImageView burstLabelImage;
    private ImageView resultImage;

    private View timerLeftIcon;
    private ImageView timerLeftImage;
    /**
     * Length of the pre-start countdown in seconds, set in applyPkInfo. updateTimerIcon shows a
     * digit only while this is between 0 and 9.
     */
    private int countdownSeconds = 9;
    /**
     * Digit images for the pre-start countdown, indexed by whole seconds left, so the valid
     * indexes are 0 to 9.
     */
    private final int[] timerIcons = new int[]{R.drawable.icon_pk_start_time_left0, R.drawable.icon_pk_start_time_left1,
            R.drawable.icon_pk_start_time_left2, R.drawable.icon_pk_start_time_left3,
            R.drawable.icon_pk_start_time_left4, R.drawable.icon_pk_start_time_left5,
            R.drawable.icon_pk_start_time_left6, R.drawable.icon_pk_start_time_left7,
            R.drawable.icon_pk_start_time_left8, R.drawable.icon_pk_start_time_left9};
    private ViewStub tipsStub;
    private ImageView tipsCheckBox;
    private TextView supportRedButton;
    private TextView supportBlueButton;
    private TextView noSideButton;
    private View tipsView;
    /**
     * 是否参加了PK活动
     */
    private boolean hasJoined;
    /**
     * Timers for the phase chain. countdownTimer waits for the start, burstTimer waits for the
     * burst window, burstAnimTimer limits the pulsing label, closeLabelTimer shows the contest
     * time left, and pkEndTimer runs the result phase. Each one is cancelled before it is
     * replaced.
     */
    private PkCountdownTimer countdownTimer;
    private PkBurstTimer burstTimer;
    private PkBurstAnimTimer burstAnimTimer;
    private PkLabelTimer closeLabelTimer;
    private AnimatorSet burstAnimSet;
    private PkCloseTimer pkEndTimer;

    /**
     * Zero until a room is known; updateFromHeartbeat does not fetch PK info while it is zero.
     */
    private int roomId;

    /**
     * Read once when the controller is built. The uid checks in onPkStart and at the top of
     * applyPkInfo use this snapshot, while the team loop in applyPkInfo reads the account again.
     */
    AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
    private LinearLayout winnerLayout;
    private LinearLayout tieLayout;
    private TextView beautyNickname;
    private TextView boyNickname;
    private CircleImageView winnerBeautyAvatar;
    private CircleImageView winnerBoyAvatar;
    private ImageView beautyMvpBadge;
    private ImageView boyMvpBadge;
    private TextView redStatusText;
    private TextView blueStatusText;
    private RelativeLayout beautyMvpLayout;
    private RelativeLayout boyMvpLayout;
    private View resultLayout;

    /**
     * Applies a heartbeat. Status 0 tears the contest down. Any other status fetches PK info if
     * none is held, then copies team scores and counts by team number, and status 2 also sets both
     * status labels to the result. For example, winner_team 1 marks blue as the victor and red as
     * the loser, 0 marks both a tie, and any other value marks red the victor.
     */
    private void updateFromHeartbeat(RoomHeartBeatBean message) {
        if (message.getPk_status() == 0) {
            // 心跳: pk结束
            clearPkState();
            return;
        }
        // The fetch is asynchronous and lands in applyPkInfo; the scores below are written from
        // the heartbeat either way.
        if (this.pkBean == null && roomId != 0) {
            // 心跳: pk进行中但本地没有pk信息
            requestPkInfo(roomId);
        }
        // blueScoreText stays null until bindViews runs, so a heartbeat that arrives before the
        // panel exists only triggers the fetch above. Teams numbered other than 1 or 2 are
        // ignored.
        if (message.getTeams() != null && blueScoreText != null) { // 保护视图和检测心跳
            for (int i = 0; i < message.getTeams().size(); i++) {
                PKActBean.Team team = message.getTeams().get(i);
                if (team.getNum() == 1) {
                    blueScoreText.setText(team.getScore() + ""); // 蓝队分数
                    blueCountText.setText(team.getUsers() + ""); // 蓝队人数
                } else if (team.getNum() == 2) {
                    redScoreText.setText(team.getScore() + ""); // 红队分数
                    redCountText.setText(team.getUsers() + ""); // 红队人数
                }
            }
        }

        // 当pk结束后,才更新pk结束状态
        if (message.getPk_status() == 2 && blueStatusText != null) {
            if (message.getWinner_team() == 0) {
                redStatusText.setText(context.getString(R.string.title_pk_tie));
                blueStatusText.setText(context.getString(R.string.title_pk_tie));
            } else if (message.getWinner_team() == 1) {
                redStatusText.setText(context.getString(R.string.chat_room_pk_result_failure));
                blueStatusText.setText(context.getString(R.string.chat_room_pk_result_victory));
            } else {
                redStatusText.setText(context.getString(R.string.chat_room_pk_result_victory));
                blueStatusText.setText(context.getString(R.string.chat_room_pk_result_failure));
            }
        }
    }

    private void hideBurstLabel() {
        burstLabelImage.setVisibility(View.GONE);
    }

    /**
     * One listener serves the panel's join buttons and the side-choice tips. The team codes sent
     * to requestJoin are 1 for blue, 2 for red and 0 for no side. Clicks are ignored while no PK
     * info is held, because the pk id comes from pkBean.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pkBean == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.btn_join_blue:
                    blueJoinButton.setEnabled(false); // 请求失败时恢复
                    requestJoin(roomId, pkBean.getPk_id(), 1);
                    break;
                case R.id.btn_join_red:
                    redJoinButton.setEnabled(false); // 请求失败时恢复
                    requestJoin(roomId, pkBean.getPk_id(), 2);
                    break;
                // Declining a side and tapping the ly_touch_content area both send team 0, whose
                // success only hides the tips.
                case R.id.btn_no_side:
                    requestJoin(roomId, pkBean.getPk_id(), 0);
                    break;
                case R.id.btn_support_blue:
                    requestJoin(roomId, pkBean.getPk_id(), 1);
                    break;
                case R.id.btn_support_red:
                    requestJoin(roomId, pkBean.getPk_id(), 2);
                    break;
                case R.id.iv_selected_tips:
                    // Toggles the checkbox. A selected box is saved under the global key that
                    // makes showTipsIfNeeded stop showing tips for every contest.
                    tipsCheckBox.setSelected(!tipsCheckBox.isSelected());

                    // 将参数保存到本地
                    preferences.putBoolean("is_tips_again", tipsCheckBox.isSelected());
                    preferences.commit();
                    break;
                case R.id.ly_touch_content:
                    requestJoin(roomId, pkBean.getPk_id(), 0);
                    break;
            }
        }
    };

    /**
     * Only stores its collaborators and opens the preference_settings store. No views are touched
     * until bindViews runs, and onResult may replace roomId later.
     */
    public ChatRoomPkController(ChatRoomDetailFragment fragment, View rootView, int roomId) {
        context = fragment.getContext();
        this.fragment = fragment;
        this.rootView = rootView;
        this.roomId = roomId;

        preferences = PreferenceHelper.getInstance(sfApplication.getContext(), "preference_settings", 0);
    }

    /**
     * Called only from bindViews, so it runs once per inflation; onResult registers the heartbeat
     * listener again.
     */
    private void bindListeners() {
        blueJoinButton.setOnClickListener(clickListener);
        redJoinButton.setOnClickListener(clickListener);
        HeartBeatManager.getInstance().addListener(this);
    }

    /**
     * Inflates the PK panel stub and caches its child views. The tips stub is only looked up here;
     * showTipsIfNeeded inflates it when needed. Callers check panelView for null first because a
     * ViewStub can be inflated only once.
     */
    private void bindViews() {
        tipsStub = (ViewStub) rootView.findViewById(R.id.ly_takeside_tips);


        panelStub = (ViewStub) rootView.findViewById(R.id.ly_pk_act);
        panelView = panelStub.inflate();
        blueAvatar = panelView.findViewById(R.id.civ_user_blue_avatar);
        redAvatar = panelView.findViewById(R.id.civ_user_red_avatar);
        blueJoinButton = panelView.findViewById(R.id.btn_join_blue);
        redJoinButton = panelView.findViewById(R.id.btn_join_red);
        blueCountText = panelView.findViewById(R.id.tv_user_num_blue);
        redCountText = panelView.findViewById(R.id.tv_user_num_red);
        blueNickname = panelView.findViewById(R.id.tv_nickname_blue);
        redNickname = panelView.findViewById(R.id.tv_nickname_red);
        themeText = panelView.findViewById(R.id.tv_pk_theme);
        blueScoreText = panelView.findViewById(R.id.tv_topboard_blue);
        redScoreText = panelView.findViewById(R.id.tv_topboard_red);
        timeText = panelView.findViewById(R.id.tv_pk_time);
        timerLeftIcon = panelView.findViewById(R.id.ic_timer_left);
        timerLeftImage = panelView.findViewById(R.id.iv_timer_left);
        burstLabelImage = panelView.findViewById(R.id.iv_pk_burst_label);
        resultImage = panelView.findViewById(R.id.iv_pk_resulting);
        resultLayout = panelView.findViewById(R.id.ly_room_pk_result);
        tieLayout = panelView.findViewById(R.id.ll_pk_tie_content);
        winnerLayout = panelView.findViewById(R.id.ll_winner_content);
        beautyNickname = panelView.findViewById(R.id.tv_nickname_beauty);
        boyNickname = panelView.findViewById(R.id.tv_nickname_boy);
        winnerBeautyAvatar = panelView.findViewById(R.id.civ_winner_beauty);
        winnerBoyAvatar = panelView.findViewById(R.id.civ_winner_boy);
        beautyMvpBadge = panelView.findViewById(R.id.iv_mvp_beauty);
        boyMvpBadge = panelView.findViewById(R.id.iv_mvp_boy);
        redStatusText = panelView.findViewById(R.id.tv_user_join_status_red);
        blueStatusText = panelView.findViewById(R.id.tv_user_join_status_blue);
        beautyMvpLayout = panelView.findViewById(R.id.rl_mvp_beauty);
        boyMvpLayout = panelView.findViewById(R.id.rl_mvp_boy);
        redAvatarAnim = panelView.findViewById(R.id.avatar_voice_anim_red);
        blueAvatarAnim = panelView.findViewById(R.id.avatar_voice_anim_blue);

        bindListeners();
    }

    /**
     * Tears down a contest when a heartbeat reports status 0 or a restored detail has expired. It
     * cancels the phase timers, the burst animation and all mainHandler posts, drops pkBean and
     * hides the panel. Unlike release, it leaves the listeners registered, so a later heartbeat
     * with a non-zero status can fetch and show the contest again.
     */
    private void clearPkState() {
        mainHandler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (burstTimer != null) {
            burstTimer.cancel();
        }
        if (burstAnimTimer != null) {
            burstAnimTimer.cancel();
        }
        if (pkEndTimer != null) {
            pkEndTimer.cancel();
        }
        cancelBurstAnim();
        pkBean = null;
        // updateLayout runs only when the panel was visible, so a repeated status 0 heartbeat does
        // not repeat the layout change.
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            fragment.getChatController().updateLayout(false, false);
            panelView.setVisibility(View.GONE);
        }
        ChatRoomManager.getInstance().setVisible(false);
    }

    /**
     * Checks the current visibility first, so repeated calls when the countdown finishes change
     * nothing.
     */
    private void hideTimerIcon() {
        if (timerLeftIcon.getVisibility() != View.GONE) {
            timerLeftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the panel to an empty state before a room's detail is applied, inflating it first if
     * needed. Member counts, nicknames and avatars keep their old values until applyPkInfo refills
     * them.
     */
    private void resetPkViews() {
        if (panelView == null) {
            bindViews();
        }
        resultImage.setVisibility(View.GONE);
        timeText.setText("00:00");
        blueScoreText.setText("");
        redScoreText.setText("");
        hideBurstLabel();
        hideTimerIcon();
        winnerLayout.setVisibility(View.GONE);
        tieLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the side-choice tips unless the user turned them off for good, has already joined, or
     * joined this pk id before (onJoinChanged stores that key). pkBean must be set for the per-pk
     * key; every caller reaches this through startPkTimers after applyPkInfo has stored it. The
     * tips view is inflated and wired once, then reused.
     */
    private void showTipsIfNeeded() {
        if (preferences.getBoolean("is_tips_again", false) || hasJoined ||
                preferences.getBoolean("is_tips_again" + pkBean.getPk_id(), false)) {
            return;
        }
        if (tipsView == null) {
            tipsView = tipsStub.inflate();
            tipsCheckBox = tipsView.findViewById(R.id.iv_selected_tips);
            supportBlueButton = tipsView.findViewById(R.id.btn_support_blue);
            supportRedButton = tipsView.findViewById(R.id.btn_support_red);
            noSideButton = tipsView.findViewById(R.id.btn_no_side);
            tipsView.findViewById(R.id.ly_touch_content).setOnClickListener(clickListener);
            noSideButton.setOnClickListener(clickListener);
            supportRedButton.setOnClickListener(clickListener);
            supportBlueButton.setOnClickListener(clickListener);
            tipsCheckBox.setOnClickListener(clickListener);
        }
        if (tipsView.getVisibility() == View.GONE) {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    public void cancelBurstAnim() {
        if (burstAnimSet != null) {
            burstAnimSet.cancel();
        }
    }

    /**
     * The range check reads the countdownSeconds field set in applyPkInfo, not the tick value. A
     * countdown of 0 to 9 seconds shows the icon, and a longer one skips every tick. The tick
     * value indexes timerIcons.
     */
    private void updateTimerIcon(int second) {
        if (countdownSeconds < 0 || countdownSeconds > 9) {
            return;
        }
        if (timerLeftIcon.getVisibility() != View.VISIBLE) {
            timerLeftIcon.setVisibility(View.VISIBLE);
        }
        timerLeftImage.setImageResource(timerIcons[second]);
    }

    /**
     * PkCloseTimer calls this each second. The seconds are converted to milliseconds for
     * TextFormatUtils.formatDuration and placed in the close-time string. It does nothing before
     * the panel is inflated.
     */
    public void updateCloseCountdown(int second) {
        if (timeText != null) {
            // 显示结束倒计时
            timeText.setText(context.getResources().getString(R.string.chat_room_pk_close_time,
                    TextFormatUtils.formatDuration(second * 1000)));
        }
    }

    /**
     * When the member whose uid matches a team's uid leaves voice, their side's avatar drops to
     * half opacity and that side's offline tip appears; both are restored when they return.
     * tv_offline_tips0 belongs to blue and tv_offline_tips1 to red.
     */
    private void setMemberOnline(int uid, boolean isOnline) {
        if (isOnline) {
            // 有人上线，解除透明
            if (pkBean != null) {
                for (int i = 0; i < pkBean.getTeams().size(); i++) {
                    PKActBean.Team team = pkBean.getTeams().get(i);

                    if (team.getNum() == 1 && team.getUid() == uid) {
                        blueAvatar.setAlpha(1.0f);
                        panelView.findViewById(R.id.tv_offline_tips0).setVisibility(View.GONE);
                    } else if (team.getNum() == 2 && team.getUid() == uid) {
                        redAvatar.setAlpha(1.0f);
                        panelView.findViewById(R.id.tv_offline_tips1).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // 有人下线，头像透明显示
            if (pkBean != null) {
                for (int i = 0; i < pkBean.getTeams().size(); i++) {
                    PKActBean.Team team = pkBean.getTeams().get(i);

                    if (team.getNum() == 1 && team.getUid() == uid) {
                        blueAvatar.setAlpha(0.5f);
                        panelView.findViewById(R.id.tv_offline_tips0).setVisibility(View.VISIBLE);
                    } else if (team.getNum() == 2 && team.getUid() == uid) {
                        redAvatar.setAlpha(0.5f);
                        panelView.findViewById(R.id.tv_offline_tips1).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Hold the latest request objects; each call to requestPkInfo or requestJoin replaces them.
     */
    private PkInfoRequest pkInfoRequest;
    private PkJoinRequest joinRequest;

    @Override
    public void onResult(ChatRoomDetailBean detail) {
        roomId = detail.getRoom_id();
        release();
        mainHandler.removeCallbacksAndMessages(null);
        resetPkViews();
        VoipManager.getInstance().setRemoteUserListener(voipListener);
        HeartBeatManager.getInstance().addListener(this);
        restorePkState(detail);
    }


    /**
     * Fetches the room's PK info. On success the info is also stored on the room detail held by
     * ChatRoomManager, then applied. On failure only the ChatRoomManager visibility flag is
     * cleared; the panel itself is left as it is.
     */
    public void requestPkInfo(int roomId) {
        pkInfoRequest = new PkInfoRequest(roomId, new SecureRequest.ResponseListener<PKActBean>() {

            @Override
            public void onSuccess(PKActBean pkInfo) {
                if (ChatRoomManager.getInstance().getRoomDetail() != null) {
                    ChatRoomManager.getInstance().getRoomDetail().setPkActBean(pkInfo);
                }
                applyPkInfo(pkInfo);
            }

            @Override
            public void onError(ErrorCollector error) {
                ChatRoomManager.getInstance().setVisible(false);
            }
        });
        if (!pkInfoRequest.isRequested()) {
            pkInfoRequest.put();
        }
    }

    /**
     * Sends a side choice for this pk. On success the tips close and, for team 1 or 2,
     * onJoinChanged adds one to that side's count. On failure the red button is re-enabled for
     * team 2 and the blue one for any other code, then the server message is shown as a toast.
     */
    private void requestJoin(int roomId, String pkId, final int team) {

        joinRequest = new PkJoinRequest(roomId, pkId, team, new SecureRequest.ResponseListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
                    tipsView.setVisibility(View.GONE);
                }
                if (team != 0) {
                    hasJoined = true;
                    onJoinChanged(team, 1);
                }
            }

            @Override
            public void onError(ErrorCollector errorInfo) {
                // 这里回滚按钮状态
                if (team == 2) {
                    redJoinButton.setEnabled(true);
                } else {
                    blueJoinButton.setEnabled(true);
                }
                ToastUtils.showToast(errorInfo.getMessage());
            }
        });
        if (!joinRequest.isRequested()) {
            joinRequest.put();
        }
    }

    /**
     * 结束pk活动,恢复初始状态
     */
    public void onPkClosed() {
        // Ends the result phase; PkCloseTimer calls it. The panel must already be inflated, and
        // onPkEnd and applyPkInfo both inflate it before they start that timer. It passes true as
        // the second argument of updateLayout, where clearPkState passes false.
        panelView.setVisibility(View.GONE);
        fragment.getChatController().updateLayout(false, true);
        ChatRoomManager.getInstance().setVisible(false);
    }

    /**
     * Updates the join labels and buttons for a team code. Code 1 or 2 marks that side joined and
     * adds count to its member number, 0 resets both sides to joinable, and any other code dims
     * both labels and disables both buttons. applyPkInfo passes count 0 to refresh the labels
     * only, while a successful join passes 1. The count text must hold an integer, since
     * Integer.valueOf parses it.
     */
    public void onJoinChanged(int team, int count) {
        if (blueStatusText == null) {
            return;
        }
        if (team != 0) {
            hasJoined = true;
            if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
                tipsView.setVisibility(View.GONE);
            }
        }
        if (1 == team) {
            blueStatusText.setText(context.getString(R.string.title_btn_joined));
            blueCountText.setText(Integer.valueOf(blueCountText.getText().toString()) + count + "");

        } else if (2 == team) {
            redStatusText.setText(context.getString(R.string.title_btn_joined));
            redCountText.setText(Integer.valueOf(redCountText.getText().toString()) + count + "");

        } else if (team == 0) {
            blueStatusText.setAlpha(1f);
            redStatusText.setAlpha(1f);
            blueStatusText.setText(context.getString(R.string.title_btn_join));
            redStatusText.setText(context.getString(R.string.title_btn_join));
            redJoinButton.setEnabled(true);
            blueJoinButton.setEnabled(true);
        } else {
            blueStatusText.setAlpha(0.5f);
            redStatusText.setAlpha(0.5f);
            redJoinButton.setEnabled(false);
            blueJoinButton.setEnabled(false);
        }

        // Also records the side on the room detail held by ChatRoomManager.
        if (ChatRoomManager.getInstance().getRoomDetail() != null) {
            ChatRoomManager.getInstance().getRoomDetail().setUser_pk_team(team);
        }
        // 需要记录这个tips是否要再显示, 这个作为判断是否参战的依据~
        if (team != 0 && pkBean != null) {

            preferences.putBoolean("is_tips_again" + pkBean.getPk_id(), true);
            preferences.commit();

        }
    }

    /**
     * Pre-start countdown that ticks each second. Each tick updates the digit icon through the
     * fragment's room controller. On finish it hides the icon and starts the contest timers with
     * the contest length in seconds, the milliseconds from start to burst, and the burst length in
     * milliseconds. The fragment is held weakly, and a tick after it is detached or removed
     * cancels the timer.
     */
    private static class PkCountdownTimer extends CountDownTimer {

        private int totalSeconds;
        private long burstStart;
        private long burstDuration;
        private WeakReference<ChatRoomDetailFragment> fragmentRef;

        public PkCountdownTimer(long millisInFuture, int totalSeconds, long burstStart,
                                long burstResultDelay, ChatRoomDetailFragment fragment) {
            super(millisInFuture, 1000);
            fragmentRef = new WeakReference<>(fragment);
            this.totalSeconds = totalSeconds;
            this.burstStart = burstStart;
            this.burstDuration = burstResultDelay;
        }

        @Override
        public void onFinish() {
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded() || fragmentRef.get().isDetached()) {
                return;
            }

            fragmentRef.get().getRoomController().hideTimerIcon(); // 隐藏图标
            fragmentRef.get().getRoomController().startPkTimers(totalSeconds, burstStart, burstDuration);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded() || fragmentRef.get().isDetached()) {
                cancel(); // 提前取消
                return;
            }

            // Whole seconds left, rounded down: 4500 ms gives 4.
            fragmentRef.get().getRoomController().updateTimerIcon((int) (millisUntilFinished / 1000));
        }
    }

    /**
     * Counts the contest time down in the time text each second and shows the result image when
     * the time runs out. Both views are held weakly, and updates are skipped once they are gone.
     */
    private static class PkLabelTimer extends CountDownTimer {

        private WeakReference<ImageView> imageRef;
        private WeakReference<TextView> textRef;

        /**
         * @param millisInFuture pk剩余时间
         * @param text           显示倒计时的文本
         * @param imageView      倒计时结束时显示
         */
        public PkLabelTimer(long millisInFuture, TextView text, ImageView imageView) {
            super(millisInFuture, 1000);
            textRef = new WeakReference<>(text);
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        public void onFinish() {
            if (imageRef.get() != null) {
                imageRef.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (textRef.get() != null) {
                textRef.get().setText(TextFormatUtils.formatDuration(millisUntilFinished));
            }
        }
    }

    /**
     * Result-phase timer. Each tick writes the close countdown, and on finish onPkClosed hides the
     * panel. If the controller has been collected, a tick cancels the timer and onFinish does
     * nothing.
     */
    private static class PkCloseTimer extends CountDownTimer {
        public WeakReference<ChatRoomPkController> target;

        public PkCloseTimer(long millisInFuture, ChatRoomPkController pkController) {
            super(millisInFuture, 1000);

            target = new WeakReference<>(pkController);
        }

        @Override
        public void onFinish() {

            if (target.get() == null) {
                return;
            }
            // 重置为初始状态

            target.get().onPkClosed();
        }


        @Override
        public void onTick(long millisUntilFinished) {

            if (target.get() != null) {
                target.get().updateCloseCountdown((int) (millisUntilFinished / 1000));
            } else {
                cancel();
            }
        }
    }

    /**
     * Limits the burst pulse to its duration. On finish it hides the burst label while the
     * fragment is attached and cancels the animator set. The set is held weakly here, but the
     * controller's burstAnimSet field keeps a strong reference to it until it is replaced.
     */
    private static class PkBurstAnimTimer extends CountDownTimer {

        WeakReference<ChatRoomDetailFragment> fragmentRef;
        WeakReference<AnimatorSet> animSetRef;

        public PkBurstAnimTimer(AnimatorSet burstAnimSet, long millisInFuture, ChatRoomDetailFragment fragment) {
            super(millisInFuture, 1000);
            fragmentRef = new WeakReference<>(fragment);
            animSetRef = new WeakReference<>(burstAnimSet);
        }

        @Override
        public void onFinish() {
            if (fragmentRef.get() != null && !fragmentRef.get().isDetached() && fragmentRef.get().isAdded()) {
                fragmentRef.get().getRoomController().hideBurstLabel();
            }
            if (animSetRef.get() != null) {
                animSetRef.get().cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded() || fragmentRef.get().isDetached()) {
                cancel();
            }
        }
    }

    /**
     * Waits until the burst window opens, then starts the burst animation for resultDelay
     * milliseconds. For example, a burst 60 seconds away that lasts 60 seconds builds this timer
     * with millisInFuture 60000 and resultDelay 60000.
     */
    private static class PkBurstTimer extends CountDownTimer {

        WeakReference<ChatRoomDetailFragment> fragmentRef;
        long resultDelay;

        public PkBurstTimer(long resultDelay, long millisInFuture, ChatRoomDetailFragment fragment) {
            super(millisInFuture, 1000);
            fragmentRef = new WeakReference<>(fragment);
            this.resultDelay = resultDelay;
        }

        @Override
        public void onFinish() {
            if (fragmentRef.get() == null || fragmentRef.get().isDetached() || !fragmentRef.get().isAdded()) {
                return;
            }
            fragmentRef.get().getRoomController().startBurstAnim(resultDelay);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded() || fragmentRef.get().isDetached()) {
                cancel();
            }
        }
    }

    /**
     * Full stop that onResult runs before binding again. It unregisters the heartbeat and voice
     * listeners, cancels and nulls all five timers, stops the burst animation and clears
     * mainHandler. Views and pkBean are kept, so the panel stays as it was shown.
     */
    public void release() {
        HeartBeatManager.getInstance().removeListener(this);
        VoipManager.getInstance().setRemoteUserListener(null);
        if (pkEndTimer != null) {
            pkEndTimer.cancel();
            pkEndTimer = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (burstTimer != null) {
            burstTimer.cancel();
            burstTimer = null;
        }
        if (burstAnimTimer != null) {
            burstAnimTimer.cancel();
            burstAnimTimer = null;
        }
        if (closeLabelTimer != null) {
            closeLabelTimer.cancel();
            closeLabelTimer = null;
        }
        cancelBurstAnim();
        if(mainHandler!=null){
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restarts the speaking animation on the avatar of the team whose uid matches, and marks that
     * member online. Team number 1 uses the blue view and any other number the red one. The
     * AnimationDrawable is read from the view background once and cached, so that background must
     * be an AnimationDrawable or the cast fails.
     */
    public void playAvatarAnim(int uid) {
        if (!ChatRoomManager.getInstance().isVisible() || pkBean == null) {
            return;
        }
        setMemberOnline(uid, true);
        for (int i = 0; i < pkBean.getTeams().size(); i++) {
            PKActBean.Team team = pkBean.getTeams().get(i);

            if (team.getUid() == uid) {
                if (team.getNum() == 1) {
                    if (blueAnimDrawable == null) {
                        blueAnimDrawable = (AnimationDrawable) blueAvatarAnim.getBackground();
                    }

                    // Posting to the view runs the restart on the UI thread through the view's
                    // message queue.
                    blueAvatarAnim.post(new Runnable() {
                        @Override
                        public void run() {
                            // 先停止再重新播放
                            if (blueAnimDrawable.isRunning()) {
                                blueAnimDrawable.stop();
                            }
                            blueAnimDrawable.start();
                        }
                    });
                } else {
                    if (redAnimDrawable == null) {
                        redAnimDrawable = (AnimationDrawable) redAvatarAnim.getBackground();
                    }

                    redAvatarAnim.post(new Runnable() {
                        @Override
                        public void run() {
                            if (redAnimDrawable.isRunning()) {
                                redAnimDrawable.stop();
                            }
                            redAnimDrawable.start();
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the start message. When cleanMicro is 1, the chat controller's
     * switchClientRole(false) runs first. The user then counts as joined if their uid equals the
     * blue or red id. The panel is shown with the result layout hidden, and the PK info fetch
     * fills the rest through applyPkInfo. Nothing after the role switch runs when the account has
     * no uid.
     */
    public void onPkStart(MessageContent messageContent) {
        PKActivityStartMessage message = (PKActivityStartMessage) messageContent;
        if (message.getCleanMicro() == 1 && fragment.getChatController() != null) {
            fragment.getChatController().switchClientRole(false);
        }
        if (accountInfo.getUid() == null) {
            return;
        }
        // 自己是pk的一方
        if (accountInfo.getUid().equals(String.valueOf(message.getBlueID()))
                || accountInfo.getUid().equals(String.valueOf(message.getRedID()))) {
            hasJoined = true;
        }
        if (panelView == null) {
            bindViews();
        }
        if (panelView.getVisibility() == View.GONE) {
            panelView.setVisibility(View.VISIBLE);
        }
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setVisibility(View.GONE);
        }
        requestPkInfo(roomId);
    }

    /**
     * Handles the end message. It shows the result layout: either the two MVP entries parsed from
     * the winner JSON, or the tie layout when that string is empty. Five seconds later all of it
     * is hidden, and the close timer for the result phase starts. A missing anchor or user gets
     * the empty-seat name, a hidden badge and 0.8 opacity; a missing portrait gets the empty MVP
     * image.
     */
    public void onPkEnd(MessageContent messageContent) {
        VoipManager.getInstance().setRemoteUserListener(null);
        hasJoined = false;
        if (null == panelView) {
            bindViews();
        }
        if (resultImage.getVisibility() == View.VISIBLE) {
            resultImage.setVisibility(View.GONE);
        }
        resultLayout.setVisibility(View.VISIBLE);
        PKActivityEndMessage message = (PKActivityEndMessage) messageContent;

        if (!TextUtils.isEmpty(message.getWinner())) {
            // Gson maps the winner JSON onto PKActivityWinnerBean, whose anchor and user entries
            // fill the beauty and boy slots.
            PKActivityWinnerBean pkActivityWinnerBean = new Gson().fromJson(message.getWinner(), PKActivityWinnerBean.class);
            PKUserBean beautyUserBean = pkActivityWinnerBean.getAnchor();
            PKUserBean boyUserBean = pkActivityWinnerBean.getUser();
            if (beautyUserBean != null && !TextUtils.isEmpty(beautyUserBean.getPortrait())) {
                ImageLoader.displayImage(beautyUserBean.getPortrait(), winnerBeautyAvatar);
            } else {
                winnerBeautyAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_mvp_empty));
            }
            if (boyUserBean != null && !TextUtils.isEmpty(boyUserBean.getPortrait())) {
                ImageLoader.displayImage(boyUserBean.getPortrait(), winnerBoyAvatar);
            } else {
                winnerBoyAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_mvp_empty));

            }

            if (beautyUserBean != null) {
                beautyMvpLayout.setAlpha(1.0f);
                beautyNickname.setText(beautyUserBean.getNickName());
                beautyMvpBadge.setVisibility(View.VISIBLE);
            } else {
                beautyNickname.setText(R.string.title_micro_pos_empty);
                beautyMvpBadge.setVisibility(View.GONE);
                beautyMvpLayout.setAlpha(0.8f);

            }
            if (boyUserBean != null) {
                boyMvpLayout.setAlpha(1.0f);
                boyNickname.setText(boyUserBean.getNickName());
                boyMvpBadge.setVisibility(View.VISIBLE);
            } else {
                boyNickname.setText(R.string.title_micro_pos_empty);
                boyMvpBadge.setVisibility(View.GONE);
                boyMvpLayout.setAlpha(0.8f);

            }
            winnerLayout.setVisibility(View.VISIBLE);
        } else {
            tieLayout.setVisibility(View.VISIBLE);
        }

        // After 5000 ms the result views and tips are hidden; the runnable then clears every
        // mainHandler post, not only its own.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultLayout.setVisibility(View.GONE);
                winnerLayout.setVisibility(View.GONE);
                tieLayout.setVisibility(View.GONE);
                if (tipsView != null) {
                    tipsView.setVisibility(View.GONE);
                }
                resultImage.setVisibility(View.GONE);
                mainHandler.removeCallbacksAndMessages(null);
            }
        }, 5000);

        if (pkEndTimer != null) {
            pkEndTimer.cancel();
        }
        // The close timer needs pkBean from applyPkInfo. The result phase lasts result_end -
        // end seconds. For example, end 1000 and result_end 1030 give a 30000 ms close timer that
        // ends in onPkClosed.
        if (pkBean != null) {
            pkEndTimer = new PkCloseTimer((pkBean.getPk_result_end_time() - pkBean.getPk_end_time()) * 1000L, ChatRoomPkController.this);
            pkEndTimer.start();
        }
    }

    /**
     * Shows a PK from fetched or restored info. It marks the PK visible, inflates and shows the
     * panel, stores pkBean, refreshes the join state with count 0 and fills both teams, then picks
     * the phase from server-relative now. If the account has no uid, it returns before any of
     * that.
     */
    private void applyPkInfo(PKActBean pkActBean) {
        if (accountInfo.getUid() == null) {
            return;
        }
        VoipManager.getInstance().setRemoteUserListener(voipListener);
        ChatRoomManager.getInstance().setVisible(true);
        if (panelView == null) {
            bindViews();
        }
        if (panelView.getVisibility() == View.GONE) {
            panelView.setVisibility(View.VISIBLE);
        }
        if (fragment != null) {
            fragment.getChatController().updateLayout(true, false);
        }
        pkBean = pkActBean;
        // 刷新参赛信息
        onJoinChanged(pkActBean.getUser_pk_team(), 0);

        // 更新分队信息
        for (int i = 0; i < pkActBean.getTeams().size(); i++) {
            PKActBean.Team team = pkActBean.getTeams().get(i);
            String uid = AccountManager.getInstance().getAccountInfo().getUid();
            if (!TextUtils.isEmpty(uid)) {
                // When a team's uid is the current user's, the engine client role is set to 1,
                // local audio is muted if the room mic is muted, and both join buttons are
                // disabled because the user already belongs to a side.
                if (uid.equals(String.valueOf(team.getUid()))) {
                    VoipManager.getInstance().getRtcEngine().setClientRole(1);
                    if (VoipManager.getInstance().isChatRoomMicMuted()) {
                        VoipManager.getInstance().getRtcEngine().muteLocalAudioStream(true);
                    }
                    hasJoined = true;
                    redJoinButton.setEnabled(false);
                    blueJoinButton.setEnabled(false);
                }
            }
            // Any team number other than 1 fills the red side.
            if (1 == team.getNum()) {
                ImageLoader.displayImage(team.getAvatar(), blueAvatar);
                blueScoreText.setText(team.getScore() + "");
                blueCountText.setText(team.getUsers() + "");
                blueNickname.setText(team.getNickname());
            } else {
                ImageLoader.displayImage(team.getAvatar(), redAvatar);
                redScoreText.setText(team.getScore() + "");
                redCountText.setText(team.getUsers() + "");
                redNickname.setText(team.getNickname());
            }
        }
        themeText.setText(context.getString(R.string.title_pk_theme, pkActBean.getPk_theme()));
        timeText.setText("00:00");
        // 开始文字与按钮逻辑
        // 三个时间判定
        long seconds = lastTickMillis / 1000;
        long serverLocalDiff = System.currentTimeMillis() - pkActBean.getServer_time();
        // The local clock minus this diff is the server clock, so now is server time in whole seconds. For
        // example, server_time 1000000 ms with the local clock at 1005000 ms gives a diff of 5000
        // and now = 1000. The pk_* fields are compared against it, so they are treated as seconds.
        int now = (int) ((System.currentTimeMillis() - serverLocalDiff) / 1000);

        boolean output;
        // In progress means start ≤ now < end, in server seconds.
        output = pkActBean.getPk_start_time() <= now && pkActBean.getPk_end_time() > now;
        pkRemainSeconds = pkActBean.getPk_end_time() - now;

        long countdownStart = System.currentTimeMillis();
        // Milliseconds until the burst starts, clamped to 0 once it has begun. With now 1000,
        // burst start 1060 and burst end 1120 this is 60000, and burstDuration below is 120000 -
        // 60000 = 60000. At now 1090 it clamps to 0 and burstDuration is 30000, the burst time
        // left.
        long burstPreEnclosure = (pkActBean.getPk_burst_start_time() - now) * 1000L;
        burstPreEnclosure = burstPreEnclosure > 0 ? burstPreEnclosure : 0;

        long burstDuration = (pkActBean.getPk_burst_end_time() - now) * 1000L - burstPreEnclosure; // burst暴击剩余持续时间
        // burstFreezeTime and burstResultCloseTime are used only by the pre-start countdown,
        // because they are measured from the start instead of from now. With start 1010, burst
        // start 1070 and burst end 1130, both are 60000.
        long burstFreezeTime = (pkActBean.getPk_burst_start_time() - pkActBean.getPk_start_time()) * 1000L; // pk开始到暴击开始的时间
        long burstResultCloseTime = (pkActBean.getPk_burst_end_time() - pkActBean.getPk_burst_start_time()) * 1000L; // 暴击持续时间

        if (output) {
            // pk进行中
            startPkTimers(pkRemainSeconds, burstPreEnclosure, burstDuration);
        } else if (now < pkActBean.getPk_start_time()) {
            // Before the start. For start 1010 at now 1005, this builds a 5000 ms countdown that
            // passes the contest length (end - start) and the two burst offsets on to
            // startPkTimers when it finishes.
            countdownSeconds = pkActBean.getPk_start_time() - now; // 倒计时时长
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new PkCountdownTimer(countdownSeconds * 1000L, pkActBean.getPk_end_time() - pkActBean.getPk_start_time(),
                    burstFreezeTime, burstResultCloseTime, fragment);
            countdownTimer.start();
        } else if (pkActBean.getPk_result_end_time() > now && pkActBean.getPk_result_end_time() > pkActBean.getPk_end_time()) {
            if (pkEndTimer != null) {
                pkEndTimer.cancel();
            }
            // Remaining result time measured from now. For example, result_end 2000 at
            // now 1990 gives 10000 ms.
            pkEndTimer = new PkCloseTimer(
                    (pkActBean.getPk_result_end_time() - now) * 1000L,
                    ChatRoomPkController.this);
            pkEndTimer.start();
        }
    }

    /**
     * Rebuilds state from a room detail. Past the result end time it clears everything. Otherwise
     * it copies the user's side and the result end time from the detail into its PK info and
     * applies it, so the detail must carry PK info whenever its result end time is not yet past.
     */
    public void restorePkState(ChatRoomDetailBean chatRoomDetailBean) {
        long serverLocalDiff = System.currentTimeMillis() - chatRoomDetailBean.getServer_time();
        // Same server-clock conversion as in applyPkInfo: the local clock minus the local-server
        // offset, in whole seconds.
        int now = (int) ((System.currentTimeMillis() - serverLocalDiff) / 1000);

        if (chatRoomDetailBean.getPk_result_end_time() < now) {
            clearPkState();
        } else {
            PKActBean pkActBean = chatRoomDetailBean.getPkActBean();
            pkActBean.setUser_pk_team(chatRoomDetailBean.getUser_pk_team());
            pkActBean.setPk_result_end_time(chatRoomDetailBean.getPk_result_end_time());
            applyPkInfo(pkActBean);
        }
    }

    /**
     * Starts the running phase. It shows the tips if needed and restarts the time label for
     * totalSeconds. It then either waits burstStart ms for the burst or, when burstStart is 0 or
     * less, starts the burst animation at once. burstStart and burstDuration are in milliseconds;
     * totalSeconds is in seconds.
     */
    private void startPkTimers(int totalSeconds, long burstStart, long burstDuration) {
        // 显示结果和结束逻辑
        showTipsIfNeeded();

        if (closeLabelTimer != null) {
            closeLabelTimer.cancel();
        }
        // totalSeconds * 1000 is int arithmetic, so the product must stay within int range.
        closeLabelTimer = new PkLabelTimer(totalSeconds * 1000, timeText, resultImage);
        closeLabelTimer.start();


        if (burstTimer != null) {
            burstTimer.cancel();
        }
        // A burst that is already open (burstStart 0) goes straight to the animation with the time
        // left. startBurstAnim hides the label if that time is 0 or less, as happens after the
        // burst end.
        if (burstStart > 0) {
            burstTimer = new PkBurstTimer(burstDuration, burstStart, fragment);
            burstTimer.start();
        } else {
            startBurstAnim(burstDuration);
        }
    }

    /**
     * 暴击动画
     *
     * @param burstDuration 暴击动画时长
     */
    private void startBurstAnim(long burstDuration) {
        if (burstAnimTimer != null) {
            burstAnimTimer.cancel();
        }
        if (burstDuration > 0) {
            burstAnimSet = new AnimatorSet();
            ObjectAnimator objectX = ObjectAnimator.ofFloat(burstLabelImage, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator objectY = ObjectAnimator.ofFloat(burstLabelImage, "scaleY", 1f, 0.8f, 1f);
            objectX.setRepeatCount(ValueAnimator.INFINITE);
            objectY.setRepeatCount(ValueAnimator.INFINITE);
            objectX.setDuration(500);
            objectY.setDuration(500);
            burstAnimSet.setInterpolator(new LinearInterpolator());
            burstAnimSet.play(objectX).with(objectY);
            burstAnimSet.start();
            burstAnimTimer = new PkBurstAnimTimer(burstAnimSet, burstDuration, fragment);
            burstLabelImage.setVisibility(View.VISIBLE);
            burstAnimTimer.start();
        } else {
            hideBurstLabel();
        }
    }

    /**
     * HeartBeatManager calls this; all handling is in updateFromHeartbeat.
     */
    @Override
    public void onHeartBeat(RoomHeartBeatBean roomHeartBeatBean) {
        updateFromHeartbeat(roomHeartBeatBean);
    }

    /**
     * Relays voice join and leave events to setMemberOnline on the main looper, whatever thread
     * the callback arrives on. onResult and applyPkInfo register it; release and onPkEnd remove
     * it. Clearing mainHandler drops any events still queued.
     */
    private VoipManager.RemoteUserListener voipListener = new VoipManager.RemoteUserListener() {
        @Override
        public void onUserOffline2(final int uid, int reason) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setMemberOnline(uid, false);
                }
            });
        }

        @Override
        public void onUserJoined2(final int uid) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setMemberOnline(uid, true);
                }
            });
        }
    };
}

/*
 * Runs the voice chat room screen. It sets up the shared RTC engine, fills an eight-seat
 * microphone grid from room detail and periodic heartbeats, and turns seat taps, server requests
 * and incoming IM messages into seat changes and local role and mute changes. Call bindRoomData
 * before the other public methods: room detail is read by heartbeat handling, gift sending, seat
 * requests and the toolbar clicks. Heartbeats replace microPosList outright through setMicroList.
 * IM messages change the same list's elements in place and then give the adapter a copy.
 * currentMicroNum is -1 when the user holds no seat, and role switching, muting and heartbeat
 * polling all read it.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.contributionrank.ContributionRankActivity;
import com.zenvidor.hongyan.android.function.family.FamilyActivity;
import com.zenvidor.hongyan.android.function.gift.GiftAnimationController;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.infocard.popup.BriefCardPopup;
import com.zenvidor.hongyan.android.function.infocard.popup.FullCardPopup;
import com.zenvidor.hongyan.android.function.infocard.popup.HookUpCardPopup;
import com.zenvidor.hongyan.android.function.infocard.popup.MinimalCardPopup;
import com.zenvidor.hongyan.android.function.infocard.popup.SimpleCardPopup;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.VoipSendGiftActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomListener;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.RoomDetailCallback;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.voicechat.adapter.MicroPosAdapter;
import com.zenvidor.hongyan.android.function.voicechat.bean.AuthBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.PKActBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.request.DownMicroRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.JoinMicroRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.LeaveRoomRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.UpMicroRequest;
import com.zenvidor.hongyan.android.function.voicechat.message.BlockMicroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.DownMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.ForbideMircroMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.KickOffUserMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PadLockMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.UpperMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voicechat.ui.RoomMorePopupWindow;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageHelper;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.log.LogUtils;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.opensource.svgaplayer.SVGAImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Set as the VoiceChatHelper callback in the constructor and added as a heartbeat listener in
 * bindRoomData. It is also passed to info card popups as their "listener" extra, so seat join and
 * leave actions from those cards come back through onJoinMicro and onDownMicro.
 */
public class ChatRoomController implements ChatRoomListener, ChatRoomDetailFragment.PanelVisibilityListener, RoomDetailCallback, HeartBeatManager.HeartBeatListener {
    private static final String TAG = "b";
    /**
     * Main-looper handler. joinChannel and onAudioVolume post through it, so the engine join and
     * the view updates run on the UI thread whichever thread calls them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final RtcEngine rtcEngine;
    private final View rootView;
    private final AnnouncementView audioHelper;
    private final Context context;
    private final ChatRoomDetailFragment fragment;
    /**
     * Seat number the local user holds, or -1 for none. Seats in the initial list are numbered 1
     * to 8. Heartbeat polling sends 0 instead of -1.
     */
    private int currentMicroNum = -1;
    /**
     * Permission entries whose ids go to the share panel. When it is null or empty, the panel gets
     * an empty id list.
     */
    private List<AuthBean> authList;
    private RoomMorePopupWindow sharePanel;
    private ActionDialog purchaseDialog;
    private FrameLayout channel1Container, channel2Container;
    private ChatRoomSendGiftAnimationController giftAnimationController;
    private UpMicroRequest upMicroRequest;
    private JoinMicroRequest joinMicroRequest;
    private DownMicroRequest downMicroRequest;
    private BaseCardPopup infoCardPopup;
    private ImageView microphoneButton;
    private ImageView speakerButton;
    private LinearLayout announcementLayout;
    private RelativeLayout rankListLayout;
    private TextView rankText;
    private TextView familyTagText;
    private CircleImageView rankAvatarView;
    private ImageView shineRingView;
    private RecyclerView microRecycler;
    private MicroPosAdapter microAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Seat list behind the grid. It starts as eight placeholder seats and is replaced by each
     * heartbeat's list in setMicroList, while IM messages change its elements in place.
     */
    private List<MicroPosBean> microPosList;
    private ChatRoomDetailBean roomDetail;
    private View microPosView;
    private TextView memberCountText;
    private LinearLayout familyTagLayout;
    private TextView roomNameText;
    private TextView roomInfoText;
    private TextView msgNumText;
    private ImageView redEnvelopeButton;
    private GiftAnimationController giftPanel;
    private TextView hiderText;
    private ImageView msgTipsButton;
    private SVGAImageView svgImageView;
    /**
     * Member count shown in the room info label. It is seeded from room detail, overwritten by
     * every heartbeat and nudged by updateOnlineCount between beats.
     */
    private int onlineCount;
    private ViewStub guideTips1Stub;
    private ViewStub guideTips2Stub;
    private View guideTips1View;
    private View guideTips2View;
    private ViewStub microTipsStub;
    private View microTipsView;
    /**
     * Shared handler for the toolbar buttons. Every click is ignored until bindRoomData has set
     * roomDetail, because the branches read room data.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (roomDetail == null) return;
            switch (v.getId()) {
                case R.id.iv_red_envelope_presents:
                    sendGift(true);
                    break;
                case R.id.btn_microphone:
                    // A selected microphone button means muted. The new state goes to the engine
                    // through muteLocalAudio and is stored in VoipManager so initViews can restore
                    // it. updateAudioState then decides whether engine audio stays enabled.
                    microphoneButton.setSelected(!microphoneButton.isSelected());
                    muteLocalAudio(microphoneButton.isSelected());
                    VoipManager.getInstance().setChatRoomMicMuted(microphoneButton.isSelected());
                    updateAudioState();
                    break;
                case R.id.btn_speaker:
                    speakerButton.setSelected(!speakerButton.isSelected());
                    // A selected speaker button means playback is silenced: volume 0 when
                    // selected, 150 otherwise. bindRoomData applies the same mapping to the
                    // restored state.
                    rtcEngine.adjustPlaybackSignalVolume(speakerButton.isSelected() ? 0 : 150);
                    VoipManager.getInstance().setChatRoomSpeakerSelected(speakerButton.isSelected());
                    updateAudioState();
                    break;
                case R.id.ll_announcement:
                    audioHelper.showAnnouncement(roomDetail.getRoom_id(), roomDetail.getAnnouncement(), false);
                    break;
                case R.id.ll_list:
                    ContributionRankActivity.startContributionRank(context, String.valueOf(roomDetail.getRoom_id()));
                    break;
                case R.id.ll_family_tag:
                    FamilyActivity.start(context, roomDetail.getFamily_id(), roomDetail.getRoom_id() + "");
                    break;
                case R.id.iv_msg_tips:
                    ((ChatRoomActivity) context).onBackRequested(true);
                    sfApplication.postEvent(new MessageEvent());
                    break;
            }
        }
    };
    private LinearLayout announcementListView;
    /**
     * PK team members from the latest heartbeat, stored as seat beans with num -1. sendGift lists
     * them before the seated users, and updateLayout empties the list when the layout is switched.
     */
    private final List<MicroPosBean> teamMicroList = new ArrayList<>();

    /**
     * Takes the engine from VoipManager and configures it before any view work. The context comes
     * from the fragment, so build the controller while the fragment is attached. initViews must
     * run before bindClickListeners, which uses the views it finds.
     */
    public ChatRoomController(ChatRoomDetailFragment fragment, View rootView) {
        this.fragment = fragment;
        context = fragment.getContext();
        this.rootView = rootView;
        rtcEngine = VoipManager.getInstance().getRtcEngine();
        rtcEngine.enableAudio();
        rtcEngine.setChannelProfile(1);
        rtcEngine.setAudioProfile(5, 3);
        // Turns on speaker volume reports at a 200 ms interval; onAudioVolume handles reports of
        // this kind.
        rtcEngine.enableAudioVolumeIndication(200, 3, false);
        audioHelper = new AnnouncementView(context, rootView);
        audioHelper.setListener(new AnnouncementView.AnnouncementListener() {
        });
        // Registers this controller as the helper callback. Only release clears it again.
        VoiceChatHelper.getInstance().setCallback(this);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        microphoneButton.setOnClickListener(clickListener);
        speakerButton.setOnClickListener(clickListener);
        announcementLayout.setOnClickListener(clickListener);
        rankListLayout.setOnClickListener(clickListener);
        familyTagLayout.setOnClickListener(clickListener);
        redEnvelopeButton.setOnClickListener(clickListener);
        msgTipsButton.setOnClickListener(clickListener);
    }

    /**
     * Finds the views, creates the four-column grid manager, restores the mic and speaker button
     * states, shows the first-run guide and builds placeholder seats. The layout manager and
     * adapter are attached to the RecyclerView later, in bindRoomData.
     */
    private void initViews() {
        microRecycler = rootView.findViewById(R.id.layout_micro_pos);
        announcementListView = rootView.findViewById(R.id.ic_ann_list);
        roomNameText = rootView.findViewById(R.id.tv_room_name);
        roomInfoText = rootView.findViewById(R.id.tv_room_info);
        microAdapter = new MicroPosAdapter(context);
        // Four columns lay the eight seats out as two rows of four. Adapter position 4 is
        // therefore the first cell of the second row, which updateGuideTipsPosition anchors the
        // guide tip to.
        gridLayoutManager = new GridLayoutManager(context, 4);
        microphoneButton = rootView.findViewById(R.id.btn_microphone);
        microphoneButton.setSelected(VoipManager.getInstance().isChatRoomMicMuted());
        speakerButton = rootView.findViewById(R.id.btn_speaker);
        speakerButton.setSelected(VoipManager.getInstance().isChatRoomSpeakerSelected());
        announcementLayout = rootView.findViewById(R.id.ll_announcement);
        microPosView = rootView.findViewById(R.id.ic_micro_pos);
        announcementLayout = rootView.findViewById(R.id.ll_announcement);
        rankListLayout = rootView.findViewById(R.id.ll_list);
        rankText = rootView.findViewById(R.id.tv_bangdan);
        familyTagText = rootView.findViewById(R.id.tv_family_tag);
        familyTagLayout = rootView.findViewById(R.id.ll_family_tag);
        memberCountText = rootView.findViewById(R.id.tv_member_count);
        microPosView = rootView.findViewById(R.id.ic_micro_pos);
        rankAvatarView = rootView.findViewById(R.id.iv_bangdan);
        shineRingView = rootView.findViewById(R.id.iv_shine_ring);
        channel1Container = rootView.findViewById(R.id.channel1);
        channel2Container = rootView.findViewById(R.id.channel2);
        giftAnimationController = new ChatRoomSendGiftAnimationController(channel1Container, channel2Container);

        redEnvelopeButton = rootView.findViewById(R.id.iv_red_envelope_presents);
        msgTipsButton = rootView.findViewById(R.id.iv_msg_tips);
        msgNumText = rootView.findViewById(R.id.tv_msg_num);
        hiderText = rootView.findViewById(R.id.tv_hider);

        microTipsStub = rootView.findViewById(R.id.vs_chatroom_micro_tips);

        // The first-run guide shows only while the preference flag is unset. Tapping the first tip
        // hides it, inflates the second one and saves the flag at that moment, so a user who
        // leaves before tapping sees the guide again next time.
        if (!sfApplication.getInstance().preferences.getBoolean("is_chatroom_guide_show", false)) {
            guideTips1Stub = rootView.findViewById(R.id.ly_chatroom_guide_tips1);
            guideTips2Stub = rootView.findViewById(R.id.ly_chatroom_guide_tips2);
            guideTips1View = guideTips1Stub.inflate();
            guideTips1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the first tip stops a repeated tap from inflating the second stub
                    // again; a ViewStub can be inflated only once.
                    guideTips1View.setEnabled(false);
                    guideTips1View.setVisibility(View.GONE);
                    guideTips2View = guideTips2Stub.inflate();
                    guideTips2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guideTips2View.setVisibility(View.GONE);
                        }
                    });
                    sfApplication.getInstance().preferences.putBoolean("is_chatroom_guide_show", true);
                    sfApplication.getInstance().preferences.commit();
                }
            });
        }
        svgImageView = rootView.findViewById(R.id.svg_img);
        giftPanel = new GiftAnimationController(context, svgImageView);
        microPosList = new ArrayList<>();
        // Builds seats numbered 1 to 8 with no user data, so the adapter has rows before the first
        // heartbeat supplies the real list.
        for (int i = 1; i < 9; i++) {
            MicroPosBean microPosBean = new MicroPosBean();
            microPosBean.setNum(i);
            microPosList.add(microPosBean);
        }
        microAdapter.setData(microPosList);
    }

    /**
     * Disables engine audio only when the mic is muted and playback is silenced together; every
     * other combination re-enables it. Example: mic selected and speaker unselected leads to
     * enableAudio.
     */
    private void updateAudioState() {
        if (microphoneButton.isSelected() && speakerButton.isSelected()) {
            rtcEngine.disableAudio();
        } else {
            rtcEngine.enableAudio();
        }
    }

    /**
     * Builds one reusable dialog on first use; its confirm button opens the purchase screen. Title
     * and content are set again on every call. joinMicro shows it for error code 2.
     */
    private void showMicroFailDialog() {
        if (purchaseDialog == null) {
            purchaseDialog = ActionDialog.create(context, new ActionDialog.ActionDialogListener() {
                @Override
                public void onConfirm(ActionDialog dialog, View view) {
                    PurchaseActivity.start(context, 0, 32);
                }

                @Override
                public void onCancel(ActionDialog dialog, View view) {
                }

                @Override
                public void onClose(ActionDialog dialog, View view) {

                }
            });
        }
            purchaseDialog.setTitleText(context.getString(R.string.str_get_micro_fail_title));
            purchaseDialog.setContentText(context.getString(R.string.str_get_micro_fail_content));

        purchaseDialog.show();
    }

    /**
     * Inflates the seat tip at most once per controller, and only if the user has never dismissed
     * it. The saved flag is written on the tap that hides the tip. This runs every time
     * switchClientRole takes the speaker path, and the microTipsView null check keeps the stub
     * from being inflated twice.
     */
    private void showMicroTips() {
        if (microTipsView == null && !sfApplication.getInstance().preferences.getBoolean("is_has_micro_tips", false)) {
            microTipsView = microTipsStub.inflate();
            microTipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    microTipsView.setVisibility(View.GONE);
                    sfApplication.getInstance().preferences.putBoolean("is_has_micro_tips", true);
                    sfApplication.getInstance().preferences.commit();
                }
            });
        }
    }

    /**
     * Places the first guide tip beside the avatar in grid cell 4, using the avatar's on-screen
     * position. Top margin is the avatar's y minus 12 px; left margin is its x plus 10 dp.
     * Example: an avatar at (300, 800) where dp2px(10) returns 30 gives leftMargin 330 and
     * topMargin 788. It runs from the global layout listener in bindRoomData once the grid has a
     * nonzero size.
     */
    private void updateGuideTipsPosition() {
        if (guideTips1View != null) {
            int[] location = new int[2];
            View itemOne = gridLayoutManager.findViewByPosition(4);
            itemOne.findViewById(R.id.avatar_user).getLocationOnScreen(location);
            int xNow = location[0];        // 视图左上角的水平X坐标
            int yNow = location[1];        // 视图左上角的竖直Y坐标
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideTips1View.findViewById(R.id.guide_tips1).getLayoutParams();
            layoutParams.topMargin = yNow - 12;
            layoutParams.leftMargin = xNow + DensityUtils.dp2px(10.0F);
            guideTips1View.findViewById(R.id.guide_tips1).setLayoutParams(layoutParams);
        }
    }

    /**
     * Leaves the RTC channel through VoipManager.hangup rather than calling the engine directly.
     */
    public void leaveChannel() {
        VoipManager.getInstance().hangup();
        LogUtils.d("hhq", "doLeaveChannel");
    }

    /**
     * Adds coins to the score currently shown, reading the label text as an integer. Example: a
     * label of "120" plus 30 shows "150". The next heartbeat with a positive score overwrites it
     * through updateRankAvatar.
     */
    public void addRankNum(int coin) {

        if (rankText != null) {
            int nowCoin = Integer.valueOf(rankText.getText().toString()) + coin;
            rankText.setText(String.valueOf(nowCoin));
        }
    }

    public GiftAnimationController getGiftPanel() {
        return giftPanel;
    }

    /**
     * Adjusts the count between heartbeats and never takes it below zero: a count of 0 with isAdd
     * false stays 0. The label text also needs roomDetail for the room id.
     */
    public void updateOnlineCount(boolean isAdd) {
        if (isAdd) {
            onlineCount++;
        } else {
            if (onlineCount >= 1) onlineCount--;
        }
        if (roomInfoText != null)
            roomInfoText.setText(context.getString(R.string.chat_room_info, roomDetail.getRoom_id(), onlineCount));
    }

    /**
     * Teardown runs in this order: detach the engine callback, stop heartbeat polling, mark the
     * manager disconnected, set the non-speaker role value, hang up, then update ChatRoomService.
     * The server is told about the leave only if room data was bound. A successful reply is
     * ignored and an error is toasted.
     */
    public void quitRoom() {
        VoipManager.getInstance().setEngineCallback(null);
        HeartBeatManager.getInstance().stopPolling();
        ChatRoomManager.getInstance().setConnected(false);
        rtcEngine.setClientRole(2);
        leaveChannel();

        ChatRoomService.startWithNotification(context, false);

        ChatRoomService.startWithStatus(context, false, true);
        if (roomDetail != null) {
            new LeaveRoomRequest(roomDetail.getRoom_id(), new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                }

                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(error.getMessage());
                }
            }).put();
        }
    }

    /**
     * Creates the panel once, with a quit hook that asks the activity to go back. Every call
     * reconfigures it from the authList ids, screen status, owner uid and room id before showing
     * it at the bottom of the root view.
     */
    public void showSharePanel() {
        if (roomDetail == null) return;
        if (sharePanel == null) {
            sharePanel = new RoomMorePopupWindow((Activity) context);
            sharePanel.setQuitListener(new RoomMorePopupWindow.QuitListener() {
                @Override
                public void onQuit() {
                    ((ChatRoomActivity) context).onBackRequested(false);
                }
            });
        }
        List<Integer> integers = new ArrayList<>();
        if (authList != null && authList.size() > 0) {
            for (int j = 0; j < authList.size(); j++) {
                integers.add(authList.get(j).getId());
            }
        }

        sharePanel.configure(integers, roomDetail.getScreen_status(), String.valueOf(roomDetail.getOwner_uid()), roomDetail.getRoom_id());
        sharePanel.showAtBottom(rootView);

    }

    /**
     * Empties every seat held by the given user by setting its uid to 0. Status, avatar and the
     * other fields stay as they were, and the caller refreshes the adapter.
     */
    private void clearMicroUser(int userID) {//X主持下麦/踢人/下麦 ->置为未上麦
        for (int i = 0; i < microPosList.size(); i++) {
            if (microPosList.get(i).getUid() == userID) {
                microPosList.get(i).setUid(0);
            }
        }
    }

    /**
     * Builds the recipient list: PK team members first, then occupied seats other than the local
     * user's (uids compared as strings). An empty list gives a toast and no gift screen; otherwise
     * the first entry's uid is the default recipient. Example: no teams, seat 1 is the local user
     * and seat 3 holds uid 42, so the list is [seat 3] and uid is "42".
     */
    public void sendGift(boolean isRedEnvelope) {
        List<MicroPosBean> sendGiftMicroPosList = new ArrayList<>();
        for (MicroPosBean micro : teamMicroList) {
            sendGiftMicroPosList.add(micro);
        }
        for (MicroPosBean pos : microPosList) {
            if (pos.getUid() == 0) continue;
            if (AccountManager.getInstance().getAccountInfo().getUid().equals(String.valueOf(pos.getUid())))
                continue;
            sendGiftMicroPosList.add(pos);
        }

        if (sendGiftMicroPosList.size() == 0) {
            ToastUtils.showToast(context.getString(R.string.chat_room_send_gift_nobody_tips));
            return;
        }
        String uid = String.valueOf(sendGiftMicroPosList.get(0).getUid());

        VoipSendGiftActivity.startWithMicroBeans(context, uid, roomDetail.getRoom_id(), true, sendGiftMicroPosList, isRedEnvelope);
    }

    /**
     * Stores screen_status 0 when all mics are silent and 1 otherwise on the bound room detail;
     * showSharePanel passes this value on.
     */
    public void setScreenStatus(boolean isAllMicSilent) {
        roomDetail.setScreen_status(isAllMicSilent ? 0 : 1);
    }

    /**
     * Records the seat in the controller and in ChatRoomManager. For -1 it drops to the
     * non-speaker role. For any other number, it finds the matching seat, switches to speaker and
     * mutes when that seat's status is nonzero. If no seat has that number, only the stored
     * position changes.
     */
    public void setCurrentMicro(int num) {
        currentMicroNum = num;
        ChatRoomManager.getInstance().setPosition(currentMicroNum);
        if (num == -1) {
            switchClientRole(false);
        } else {
            if (microPosList == null) return;
            for (int i = 0; i < microPosList.size(); i++) {
                if (microPosList.get(i).getNum() == num) {
                    switchClientRole(true);
                    muteLocalAudio(microPosList.get(i).getStatus() != 0);
                }
            }

        }
    }

    public ChatRoomSendGiftAnimationController getAnimationController() {
        return giftAnimationController;
    }

    /**
     * Binds a room. When joinRoomSuccess is false, it joins the RTC channel, enters the IM room,
     * requests seat 0 through upMicro once entry completes, and starts polling with the current
     * seat (0 when none). It then fills the labels, attaches the grid, reapplies speaker volume
     * and audio state, and shows rank and family data.
     */
    public void bindRoomData(ChatRoomDetailBean detail, boolean joinRoomSuccess) {
        roomDetail = detail;
        onlineCount = detail.getOnline_users();
        ChatRoomManager.getInstance().setAnnouncement(detail.getAnnouncement());

        HeartBeatManager.getInstance().clearListeners();
        HeartBeatManager.getInstance().addListener(this);

        if (!joinRoomSuccess) {
            joinChannel();
            ChatRoomManager.getInstance().enterRoom(detail.getRoom_id(), joinRoomSuccess);
            ChatRoomManager.getInstance().setCompleteListener(new ChatRoomManager.CompleteListener() {
                @Override
                public void onComplete() {
                    upMicro(detail.getRoom_id(), 0);
                }
            });
            HeartBeatManager.getInstance().startPolling(
                    detail.getRoom_id(),
                    currentMicroNum == -1 ? 0 : currentMicroNum,
                    detail.getHeartbeat_interval());
        }
        roomNameText.setText(detail.getRoom_name());
        roomInfoText.setText(context.getString(R.string.chat_room_info, detail.getRoom_id(), onlineCount));
        microRecycler.setLayoutManager(gridLayoutManager);
        microRecycler.setAdapter(microAdapter);
        if (rtcEngine != null) {
            rtcEngine.adjustPlaybackSignalVolume(speakerButton.isSelected() ? 0 : 150);
            updateAudioState();
        }
        // Waits until the grid has a nonzero width and height before placing the guide tip, then
        // removes itself so the tip is placed only once.
        microRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = microRecycler.getWidth();
                int height = microRecycler.getHeight();
                if (width > 0 && height > 0) {
                    microRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateGuideTipsPosition();
                }
            }
        });

        updateRankAvatar(detail.getScore(), detail.getTop_user_avatar());

        updateFamilyTag(detail.getFamily_id(), detail.getFamily_name(), detail.getFamily_member_count());

        // Applies the manager's last heartbeat straight away; updateRoomHeartbeat ignores a null
        // one.
        updateRoomHeartbeat(HeartBeatManager.getInstance().getLastBeat());
    }

    /**
     * The speaker path shows the seat tip and sets the speaker role only when a seat is held. It
     * applies the mic button's mute state and, while the room is visible, tells the fragment's
     * room controller the role: 1 for seats 1, 2, 5 or 6, and 2 for any other seat. The other path
     * sets the non-speaker role value.
     */
    public void switchClientRole(boolean isSpeaker) {
        if (rtcEngine != null) {
            if (isSpeaker) {
                showMicroTips();
                if (currentMicroNum != -1) {
                    rtcEngine.setClientRole(1);
                }
                rtcEngine.muteLocalAudioStream(microphoneButton.isSelected());
                if (ChatRoomManager.getInstance().isVisible()) {
                    if (fragment != null) {
                        int role = 2;
                        if (currentMicroNum == 1 || currentMicroNum == 2 || currentMicroNum == 5 || currentMicroNum == 6) {
                            role = 1;
                        }
                        fragment.getRoomController().onJoinChanged(role, 1);
                    }
                }
            } else {
                rtcEngine.setClientRole(2);
            }
        }
    }

    /**
     * Muting always mutes the stream. Unmuting happens only when the mic button is not selected
     * and the held seat has status 0; otherwise the stream stays as it was. Example: holding seat
     * 3 with status 1 and passing false changes nothing.
     */
    public void muteLocalAudio(boolean muted) {
        if (rtcEngine != null) {
            if (muted) {
                rtcEngine.muteLocalAudioStream(true);
            } else {
                if (!microphoneButton.isSelected()) {
                    if (microPosList == null) return;
                    for (MicroPosBean microPos : microPosList) {
                        if (microPos.getNum() == currentMicroNum) {
                            if (microPos.getStatus() == 0)
                                rtcEngine.muteLocalAudioStream(false);
                        }
                    }
                } else {
                    rtcEngine.muteLocalAudioStream(true);
                }
            }
        }
    }

    /**
     * Only detaches the helper callback and the heartbeat listener. Polling and the RTC channel
     * are stopped by quitRoom, not here.
     */
    public void release() {
        VoiceChatHelper.getInstance().setCallback(null);
        HeartBeatManager.getInstance().removeListener(this);

    }

    /**
     * Applies one heartbeat. It sets the count, sets the room name when the name is non-empty,
     * copies top user, MVP, family and emblem into roomDetail and hands it to the fragment, then
     * updates rank, comment button, seats, PK teams and family tag. The info label reads
     * roomDetail, so bind a room first.
     */
    public void updateRoomHeartbeat(RoomHeartBeatBean beat) {
        if (beat == null) return;
        onlineCount = beat.getOnline_users();
        if (roomInfoText != null)
            roomInfoText.setText(context.getString(R.string.chat_room_info, roomDetail.getRoom_id(), onlineCount));
        if (roomNameText != null && !TextUtils.isEmpty(beat.getRoom_name())) {
            roomNameText.setText(beat.getRoom_name());
        }
        if (roomDetail != null) {
            roomDetail.settop_user(beat.getTop_user());
            roomDetail.setMvp_user(beat.getmvp_user());
            roomDetail.setFamily_id(beat.getFamily_id());
            roomDetail.setFamily_name(beat.getFamily_name());
            roomDetail.setFamily_member_count(beat.getFamily_member_count());
            roomDetail.setWore_emblem(beat.getWore_emblem());
            fragment.updateRoomDetail(roomDetail);
        }
        updateRankAvatar(beat.getScore(), beat.getTop_user_avatar());
        /**用来控制麦上用户公屏权限状态*/
        if (beat.getScreen_status() == 0) {
            fragment.getCommentButton().setSelected(fragment.getRoomDetail().getDisablesendmsg() == 1);
        } else {
            fragment.getCommentButton().setSelected(true);
        }
        // Replaces the seat list with the heartbeat's list, so in-place changes from earlier IM
        // messages are overwritten by server state here.
        setMicroList(beat.getMicrophones());
        updatePkTeams(beat.getTeams());

        updateFamilyTag(beat.getFamily_id(), beat.getFamily_name(), beat.getFamily_member_count());
    }

    /**
     * A positive score shows the score and the top user's avatar with the ranked ring colour. Zero
     * or a negative score shows the placeholder text and default icon, hides the shine ring and
     * uses the no-data ring colour.
     */
    private void updateRankAvatar(int score, String avatar) {
        if (score > 0) {
            hiderText.setVisibility(View.GONE);
            rankText.setText(String.valueOf(score));
            rankText.setVisibility(View.VISIBLE);
            ImageHelper.getInstance().displayImage(avatar, rankAvatarView);
            rankAvatarView.setBorderColor(context.getResources().getColor(R.color.chat_room_rank_ring));
        } else {
            rankText.setVisibility(View.GONE);
            hiderText.setVisibility(View.VISIBLE);
            shineRingView.setVisibility(View.GONE);
            rankAvatarView.setBorderColor(context.getResources().getColor(R.color.chat_room_rank_ring_no_data));
            rankAvatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_room_rank_default));
        }
    }

    /**
     * Rebuilds teamMicroList from the heartbeat's teams, using num -1 so these beans match no real
     * seat number. The teams list is iterated without a null check.
     */
    private void updatePkTeams(List<PKActBean.Team> teams) {
        teamMicroList.clear();
        for (PKActBean.Team t : teams) {
            MicroPosBean p = new MicroPosBean();
            p.setUid(t.getUid());
            p.setAvatar(t.getAvatar());
            p.setNickname(t.getNickname());
            p.setNum(-1);
            teamMicroList.add(p);
        }
    }

    /**
     * Family id 0 hides the family tag; any other id shows the name and member count.
     */
    private void updateFamilyTag(int familyId, String familyName, int memberCount) {
        if (familyId != 0) {
            familyTagLayout.setVisibility(View.VISIBLE);
            familyTagText.setText(familyName);
            memberCountText.setText(memberCount + "");
        } else {
            familyTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Caps the badge at 99: values from 1 to 99 show as they are, values above 99 show "99", and 0
     * or less hides the badge. Example: 150 shows "99".
     */
    public void updateMsgNum(int count) {
        if (count <= 99 && count > 0) {
            msgNumText.setText(String.valueOf(count));
            msgNumText.setVisibility(View.VISIBLE);
        } else if (count > 99) {
            msgNumText.setText("99");
            msgNumText.setVisibility(View.VISIBLE);
        } else {
            msgNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Silent mode moves the seat grid to a 170 dp top margin and hides the announcement list;
     * otherwise it uses 90 dp and shows the list, with 10 dp side margins in both cases. When
     * switched, it clears PK teams, restarts heartbeat polling and drops to the non-speaker role.
     * currentMicroNum is left unchanged, so polling still reports the held seat.
     */
    public void updateLayout(boolean isSilent, boolean isSwitched) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(10);
        params.rightMargin = DensityUtils.dp2px(10);
        if (isSilent) {
            params.topMargin = DensityUtils.dp2px(170);
            announcementListView.setVisibility(View.GONE);
        } else {
            params.topMargin = DensityUtils.dp2px(90);
            announcementListView.setVisibility(View.VISIBLE);
        }
        if (microPosView != null) microPosView.setLayoutParams(params);

        if (isSwitched) {

            teamMicroList.clear();
            sendHeartbeat(roomDetail.getRoom_id());
            switchClientRole(false);
        }
    }

    /**
     * The posted task reads roomDetail when it runs, not when it is posted. It skips the join when
     * the account uid is empty. Otherwise it joins with the non-speaker role, the room's channel
     * key and name, and the uid parsed as an integer, then logs the result code.
     */
    public void joinChannel() {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                String uidSelf = AccountManager.getInstance().getAccountInfo().getUid();
                if (TextUtils.isEmpty(uidSelf)) return;
                rtcEngine.setClientRole(2);
                int joinResult = rtcEngine.joinChannel(roomDetail.getChannel_key(), roomDetail.getChannel_name(), "", Integer.valueOf(uidSelf));
                LogUtils.d("hhq", "channelkey:" + roomDetail.getChannel_name() + ",joinResult:" + joinResult);
            }
        });

    }

    /**
     * Requests seat number type. On success it records the seat, switches to speaker, mutes when
     * state is nonzero, notifies the manager and restarts polling. Errors: code 2 opens the
     * purchase dialog, 3 shows the server message in an alert, 4 shows the family dialog, and any
     * other code is toasted.
     */
    public void joinMicro(final int roomId, final int type, final int state) {
        joinMicroRequest = new JoinMicroRequest(roomId, type, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                currentMicroNum = type;
                ChatRoomManager.getInstance().setPosition(currentMicroNum);
                switchClientRole(true);
                muteLocalAudio(state != 0);
                ChatRoomManager.getInstance().onMicroJoined(roomId, type);
                sendHeartbeat(roomId);
            }

            @Override
            public void onError(ErrorCollector error) {
                if (error.getCode() == 2) {
                    showMicroFailDialog();
                } else if (error.getCode() == 3) {
                    showAlertDialog(error.getMessage());
                } else if (error.getCode() == 4) {
                    showFamilyDialog(error.getMessage());
                } else {
                    ToastUtils.showToast(error.getMessage());
                }
            }
        });
        if (!joinMicroRequest.isRequested()) {
            joinMicroRequest.put();
        }
    }

    /**
     * One-button notice whose OK button only dismisses it.
     */
    private void showAlertDialog(String title) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDescription(title);
        dialog.setOkButton(R.string.str_ikown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * ChatRoomListener entry used by the info cards; it goes straight to downMicro.
     */
    @Override
    public void onDownMicro(int roomId, final MicroPosBean bean) {
        downMicro(roomId, bean);
    }

    /**
     * Local seat state resets only when the released seat is the user's own; errors are toasted.
     */
    public void downMicro(final int roomId, final MicroPosBean bean) {
        downMicroRequest = new DownMicroRequest(roomId, bean.getNum(),
                new SecureRequest.ResponseListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        // Releasing someone else's seat leaves local seat state alone. In both
                        // cases the manager is notified and polling restarts, so the next
                        // heartbeat refreshes the grid.
                        if (bean.getNum() == currentMicroNum) {
                            currentMicroNum = -1;
                            ChatRoomManager.getInstance().setPosition(currentMicroNum);
                            switchClientRole(false);
                        }
                        ChatRoomManager.getInstance().onMicroLeft(roomId, bean);
                        sendHeartbeat(roomId);
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
        if (!downMicroRequest.isRequested()) {
            downMicroRequest.put();
        }
    }

    /**
     * ChatRoomListener entry from the info cards. The lock state becomes joinMicro's mute state,
     * so a nonzero value joins muted.
     */
    @Override
    public void onJoinMicro(int roomId, int microNum, int lockState) {
        joinMicro(roomId, microNum, lockState);
    }

    /**
     * Runs on the main thread and does nothing unless the total volume is above 60. Uid 0 is
     * rewritten in place to the local account uid. Each speaker above 60 starts the avatar
     * animation on the fragment's room controller and flags voice animation on any status-0 seat
     * with that uid. Example: total 80 and one speaker with uid 0 at volume 70 animates the local
     * user's seat if it is unmuted.
     */
    @Override
    public void onAudioVolume(final io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (totalVolume > 60) {
                    for (int i = 0; i < speakers.length; i++) {
                        if (speakers[i].uid == 0)
                            speakers[i].uid = Integer.valueOf(AccountManager.getInstance().getAccountInfo().getUid());
                        LogUtils.d(TAG, "speaker uid:" + speakers[i].uid + ",speaker vol:" + speakers[i].volume + ",num:" + i);
                        if (speakers[i].volume > 60 && fragment.getRoomController() != null)
                            fragment.getRoomController().playAvatarAnim(speakers[i].uid);
                        if (microPosList == null || speakers[i].volume <= 60 || gridLayoutManager == null)
                            continue;
                        for (int j = 0; j < microPosList.size(); j++) {
                            MicroPosBean microPosBean = microPosList.get(j);
                            if (microPosBean.getUid() == speakers[i].uid && microPosList.get(j).getStatus() == 0) {
                                microPosBean.setDoShowVoiceAnim(true);
                                microAdapter.refreshVoiceAnim();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the server's rule text. Refuse only dismisses. The buy button opens the family page
     * for the room's family and leaves the dialog open.
     */
    private void showFamilyDialog(String familyRule) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDescription(familyRule);
        dialog.setCancelButton(R.string.btn_refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(R.string.btn_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyActivity.start(context, roomDetail.getFamily_id(), String.valueOf(roomDetail.getRoom_id()));
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the IM content type. Each branch patches microPosList, and the adapter then
     * gets a shallow copy of the list; the seat beans are still shared.
     */
    public void onMessageReceived(Message message) {
        if (message.getContent() instanceof ForbideMircroMessage) {
            ForbideMircroMessage messageContent = (ForbideMircroMessage) message.getContent();
            updateMicroByMessage(messageContent, messageContent.getMicroID());
            // A forbid message on the local seat mutes or unmutes by its flag, but only when the
            // mic button is not selected, so a manual mute stays in force.
            if (currentMicroNum == messageContent.getMicroID() && rtcEngine != null) {
                if (!microphoneButton.isSelected())
                    rtcEngine.muteLocalAudioStream(messageContent.getForbidden() == 1);
            }
        } else if (message.getContent() instanceof BlockMicroMessage) {
            updateMicroByMessage(message.getContent(), ((BlockMicroMessage) message.getContent()).getMicroID());
            // A block on the local seat first clears the seat through setCurrentMicro(-1). With
            // block 0 the speaker path then runs while currentMicroNum is already -1, so no
            // speaker role is set; only the tip, the mic mute state and the fragment notification
            // apply.
            if (currentMicroNum == ((BlockMicroMessage) message.getContent()).getMicroID()) {
                setCurrentMicro(-1);
                switchClientRole(((BlockMicroMessage) message.getContent()).getBlock() == 0);
            }
        } else if (message.getContent() instanceof UpperMicroNotifyMessage) {
            updateMicroByMessage(message.getContent(), ((UpperMicroNotifyMessage) message.getContent()).getMicroID());
            // When the notification names the local user, they take the announced seat; the
            // account uid string is parsed as an integer for the comparison.
            if (Integer.valueOf(AccountManager.getInstance().getAccountInfo().getUid()) == ((UpperMicroNotifyMessage) message.getContent()).getUserID()) {
                setCurrentMicro(((UpperMicroNotifyMessage) message.getContent()).getMicroID());
            }
        } else if (message.getContent() instanceof DownMicroNotifyMessage) {
            // Empties every seat held by the departing user. If the announced seat is the local
            // one, the local user drops to no seat.
            clearMicroUser(((DownMicroNotifyMessage) message.getContent()).getUserID());

            if (currentMicroNum == ((DownMicroNotifyMessage) message.getContent()).getMicroID()) {
                setCurrentMicro(-1);
                switchClientRole(false);
            }
        } else if (message.getContent() instanceof KickOffUserMessage) {
            clearMicroUser(((KickOffUserMessage) message.getContent()).getUserID());

        } else if (message.getContent() instanceof PadLockMessage) {
            clearMicroUser(((PadLockMessage) message.getContent()).getUserID());

        }
        microAdapter.setData(new ArrayList<>(microPosList));
    }

    /**
     * For up notifications, any seat the user already held is emptied first, so the user ends up
     * in the target seat only. On the target seat, a forbid message sets status 1 when forbidden
     * is 1 and 0 otherwise. A block message sets status 2 when block is 1 and 0 otherwise. An up
     * notification copies uid, avatar, nickname, role and wear info. Example: a block with flag 1
     * for seat 4 sets seat 4's status to 2.
     */
    private void updateMicroByMessage(MessageContent content, int num) {
        for (int i = 0; i < microPosList.size(); i++) {

            if (content instanceof UpperMicroNotifyMessage) {
                if (((UpperMicroNotifyMessage) content).getUserID() == microPosList.get(i).getUid()) {//如果这个人之前有上麦过，移除掉它的麦位
                    microPosList.get(i).setUid(0);
                }
            }
            if (microPosList.get(i).getNum() == num) {
                if (content instanceof ForbideMircroMessage) {
                    microPosList.get(i).setStatus(((ForbideMircroMessage) content).getForbidden() == 1 ? 1 : 0);
                } else if (content instanceof BlockMicroMessage) {
                    microPosList.get(i).setStatus(((BlockMicroMessage) content).getBlock() == 1 ? 2 : 0);
                } else if (content instanceof UpperMicroNotifyMessage) {
                    microPosList.get(i).setUid(((UpperMicroNotifyMessage) content).getUserID());
                    microPosList.get(i).setAvatar(((UpperMicroNotifyMessage) content).getHeader());
                    microPosList.get(i).setNickname(((UpperMicroNotifyMessage) content).getNickName());
                    microPosList.get(i).setRole(((UpperMicroNotifyMessage) content).getRole());
                    microPosList.get(i).setWear_gift_info(((UpperMicroNotifyMessage) content).getUserExt());
                }
            }
        }
    }

    /**
     * Restarts polling with the current seat (0 when none) and the room's interval. Every seat
     * change calls this, so it needs bound room detail.
     */
    public void sendHeartbeat(int roomId) {
 HeartBeatManager.getInstance().startPolling(
                roomId,
                currentMicroNum == -1 ? 0 : currentMicroNum,
                roomDetail.getHeartbeat_interval());
    }

    /**
     * Hides the current info card if it is showing; the reference is kept.
     */
    public void dismissInfoCard() {
        if (infoCardPopup != null) {
            if (infoCardPopup.isShowing()) {
                infoCardPopup.dismiss();
            }
        }
    }

    /**
     * Closes the previous card first. With no seat of your own, tapping an empty seat sends a join
     * request using that seat's status as the lock state and shows no card. Otherwise it picks a
     * card: brief for an empty seat, minimal for your own seat, simple for a role-0 occupant,
     * hook-up for seat 1, and full for the rest, with user extras for occupants. Every card gets
     * the seat number, bean, listener and room id.
     */
    private void onMicroClick(View v, final List<MicroPosBean> list, final int index) {
        if (infoCardPopup != null) {
            infoCardPopup.dismiss();
        }
        infoCardPopup = null;
        if (currentMicroNum == -1 && (list.get(index).getUid() == 0)) {
            joinMicro(roomDetail.getRoom_id(), list.get(index).getNum(), list.get(index).getStatus());
        } else {
            if (list.get(index).getUid() == 0 && currentMicroNum != -1) {
                infoCardPopup = new BriefCardPopup(context);
            } else if (list.get(index).getNum() == currentMicroNum) {
                infoCardPopup = new MinimalCardPopup(context);
            } else {

                if (list.get(index).getRole() == 0) {
                    infoCardPopup = new SimpleCardPopup(context);
                } else {
                    if (list.get(index).getNum() == 1) {
                        infoCardPopup = new HookUpCardPopup(context);
                    } else {
                        infoCardPopup = new FullCardPopup(context);
                    }
                }
                infoCardPopup.putExtra("user_icon",
                        list.get(index).getAvatar());
                infoCardPopup.putExtra("user_name",
                        list.get(index).getNickname());
                infoCardPopup.putExtra("user_id", list.get(index).getUid());
            }
            infoCardPopup.putExtra("micro_pos", list.get(index).getNum());
            infoCardPopup.putExtra("micro_bean", list.get(index));
            infoCardPopup.putExtra("listener", this);
            infoCardPopup.putExtra("room_id", roomDetail.getRoom_id());
        }

        if (infoCardPopup != null) {
            infoCardPopup.build();
            infoCardPopup.showAsDropDown(v);
        }
    }

    /**
     * Swaps in the heartbeat's list. If no seat is held, a seat holding the local uid becomes
     * currentMicroNum and is synced through the helper. For the local seat: occupied with status 0
     * unmutes, status 1 mutes, other statuses change nothing, and an empty seat drops to the
     * non-speaker role.
     */
    private void setMicroList(List<MicroPosBean> list) {
        microPosList = list;
        if (rtcEngine != null) {
            for (MicroPosBean microPos : microPosList) {

                // Applies only while no seat is held, so only the first seat in the list with the
                // local uid is taken.
                if (AccountManager.getInstance().getAccountInfo().getUid().equals(microPos.getUid() + "") && currentMicroNum == -1) {
                    currentMicroNum = microPos.getNum();
                    if (roomDetail != null) {
                        VoiceChatHelper.getInstance().syncMicroState(roomDetail.getRoom_id(), currentMicroNum, microPos.getStatus());
                    }
                }
                if (microPos.getNum() == currentMicroNum) {
                    if (microPos.getUid() != 0) {
                        if (microPos.getStatus() == 0) {
                            muteLocalAudio(false);
                        } else if (microPos.getStatus() == 1) {
                            muteLocalAudio(true);
                        }
                    } else {
                        switchClientRole(false);
                    }

                }
            }
        }
        microAdapter.setData(list);
        microAdapter.setOnItemClickListener(new MicroPosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The click handler reads the microPosList field at click time, so a tap after a
                // later heartbeat uses the newest list.
                if (position >= 0) onMicroClick(v, microPosList, position);
            }
        });
    }

    /**
     * bindRoomData calls this with seat 0 after entering the room. Success restarts heartbeat
     * polling and errors are toasted.
     */
    public void upMicro(final int roomId, final int microNum) {
        upMicroRequest = new UpMicroRequest(roomId, microNum, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                sendHeartbeat(roomId);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if (!upMicroRequest.isRequested()) {
            upMicroRequest.put();
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            announcementListView.setVisibility(View.GONE);
        } else {
            announcementListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeartBeat(RoomHeartBeatBean beat) {
        updateRoomHeartbeat(beat);
    }

    @Override
    public void onResult(ChatRoomDetailBean detail) {

    }
}

/*
 * Runs the voice-only call screen for both caller and callee. It builds a user-info panel and a
 * button row inside containers taken from the given root view, then switches to the connected
 * buttons once the audio channel is joined. On the calling side, sendCallInvitation sends an RTM
 * invitation whose JSON content is a cloned bean with the two parties' fields swapped. answerCall
 * marks the call connected and joins the RTM channel through VoipManager, and joinChannel joins
 * the RTC audio channel. The engine callback registered in initRtcEngine forwards joins,
 * connection loss and leaves to CallProxy; shared call state lives in the VoipManager singleton
 * and in the inherited rtcEngine and callBean.
 */
package com.zenvidor.hongyan.android.function.voip.controller;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallProxy;
import com.zenvidor.hongyan.android.function.voip.CallState;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.MediaType;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.VoipSendGiftActivity;
import com.zenvidor.hongyan.android.function.voip.bean.HangupMessageBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.view.WearHeaderView;
import com.google.gson.Gson;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;

/**
 * rtcEngine, callBean, release, startCallTimer and setMarginBottom are used here without being
 * declared, so they come from BaseCallController.
 */
public class VoipVoiceCallController extends BaseCallController {
    private RelativeLayout userInfoView;
    private ImageView backgroundView;
    private LayoutInflater inflater;
    private FrameLayout channel1Layout;
    private FrameLayout channel2Layout;
    private FrameLayout buttonContainer;
    private Context context;
    private View rootView;
    private RelativeLayout incomingButtons, connectedButtons;
    private TextView titleView;
    private WearHeaderView headerView;
    private TextView nameView;
    private TextView tookTimeView;
    /**
     * Built over the channel1 and channel2 frames and handed out only through
     * getAnimationController.
     */
    private LiveAnimationController2 animationController;

    private String targetUserId;
    private LinearLayout userInfoContainer;
    private String channelName;
    private String channelKey;
    /**
     * Compared only against CallState.INCOMING.getCode(); any other value makes this side the
     * caller, which shows only the hang-up button from the start.
     */
    private int callType = 0;
    /**
     * Read once at construction and used only for the join delay; answerCall checks
     * ChatRoomManager again at the moment of answering.
     */
    private boolean inChatRoom;
    /**
     * Set only by sendCallInvitation, so in hangUp a null value before connection means this side
     * received the call rather than made it.
     */
    private LocalInvitation localInvitation;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so every runnable posted
     * here touches views on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Views are looked up and inflated at once, so rootView must already contain voip_btn,
     * voip_user_info, iv_voip_bg, channel1 and channel2.
     */
    public VoipVoiceCallController(Context context, int callType, View rootView) {
        this.context = context;
        inChatRoom = ChatRoomManager.getInstance().isConnected();
        this.callType = callType;
        this.rootView = rootView;
        inflater = LayoutInflater.from(context);
        initButtons();
    }

    /**
     * Inflated without a parent and then added to userInfoContainer, which initButtons must have
     * looked up before calling this.
     */
    private void initUserInfoView() {
        userInfoView = (RelativeLayout) inflater.inflate(R.layout.layout_call_user_info, null);
        titleView = userInfoView.findViewById(R.id.tv_title);
        headerView = userInfoView.findViewById(R.id.cv_beauty);
        nameView = userInfoView.findViewById(R.id.tv_name);
        tookTimeView = userInfoView.findViewById(R.id.tv_took_time);

        // The callee sees the plain voice-call title, and the caller sees the calling-in-progress
        // title.
        if (callType == CallState.INCOMING.getCode()) {
            titleView.setText(ResourceUtils.getString2(R.string.title_voice_call));
        } else {
            titleView.setText(ResourceUtils.getString2(R.string.title_voice_calling));
        }

        userInfoContainer.addView(userInfoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initButtons() {
        //底部控制按钮
        buttonContainer = rootView.findViewById(R.id.voip_btn);
        //用户信息
        userInfoContainer = rootView.findViewById(R.id.voip_user_info);

        //头像背景
        backgroundView = rootView.findViewById(R.id.iv_voip_bg);
        backgroundView.setVisibility(View.VISIBLE);

        // Must stay after the userInfoContainer lookup above, because initUserInfoView adds its
        // panel to that container.
        initUserInfoView();

        // The row sits 80 above the bottom while ringing; showConnectedButtons lowers it to 30
        // once connected.
        setMarginBottom(buttonContainer, 80);

        channel1Layout = rootView.findViewById(R.id.channel1);
        channel2Layout = rootView.findViewById(R.id.channel2);
        animationController = new LiveAnimationController2(channel1Layout, channel2Layout);

        // Inflated for both directions: the caller shows it straight away with only hang-up wired,
        // and the callee swaps it in later in showConnectedButtons.
        connectedButtons = (RelativeLayout) inflater.inflate(R.layout.voip_voice_call_bottom_connected_button_layout, null);

        if (callType == CallState.INCOMING.getCode()) {
            incomingButtons = (RelativeLayout) inflater.inflate(R.layout.voip_call_bottom_incoming_button_layout, null);
            View btnRejct = incomingButtons.findViewById(R.id.btn_reject);
            View btnReceipt = incomingButtons.findViewById(R.id.btn_receipt);

            btnReceipt.setOnClickListener(buttonClickListener);
            btnRejct.setOnClickListener(buttonClickListener);
            buttonContainer.addView(incomingButtons);
        } else {
            Button button = connectedButtons.findViewById(R.id.btn_hangup);
            button.setOnClickListener(buttonClickListener);
            button.setText(ResourceUtils.getString2(R.string.btn_hangup));
            buttonContainer.addView(connectedButtons);
        }
    }

    /**
     * Triggered from the RTC join-success callback, so the whole UI switch is posted to the
     * handler rather than run in place.
     */
    private void showConnectedButtons() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The call timer starts only here, so the elapsed time counts from the RTC join,
                // not from ringing.
                startCallTimer(tookTimeView);

                titleView.setVisibility(View.INVISIBLE);
                LinearLayout audioLayout = connectedButtons.findViewById(R.id.ll_handle_audio);
                Button btnSpeaker = connectedButtons.findViewById(R.id.btn_speaker);
                Button btnMute = connectedButtons.findViewById(R.id.btn_muteAudio);
                Button btnGift = connectedButtons.findViewById(R.id.btn_sendGift);
                Button btnReport = connectedButtons.findViewById(R.id.btn_report);

                btnReport.setOnClickListener(buttonClickListener);
                btnSpeaker.setOnClickListener(buttonClickListener);
                btnMute.setOnClickListener(buttonClickListener);
                btnGift.setOnClickListener(buttonClickListener);
                audioLayout.setVisibility(View.VISIBLE);

                Button btnHangup = connectedButtons.findViewById(R.id.btn_hangup);
                btnHangup.setOnClickListener(buttonClickListener);
                // Clears the hang-up label that initButtons set for the caller, so the connected
                // row shows no text on that button.
                btnHangup.setText(null);
                // Only the callee still has the incoming buttons in the container; the caller's
                // container already holds connectedButtons.
                if (callType == CallState.INCOMING.getCode()) {
                    buttonContainer.removeAllViews();
                    buttonContainer.addView(connectedButtons);
                }
                setMarginBottom(buttonContainer, 30);
            }
        });
    }

    /**
     * 显示正在连接的状态
     */
    private void showConnectingState() {
        // incomingButtons exists only when callType is INCOMING; joinRtmChannel calls this only in
        // that case.
        Button btnReject = incomingButtons.findViewById(R.id.btn_reject);

        View btnReceipt = incomingButtons.findViewById(R.id.btn_receipt);
        btnReceipt.setVisibility(View.GONE);

        titleView.setText(R.string.title_agora_connecting);

        btnReject.setText(ResourceUtils.getString2(R.string.btn_hangup));
        // Replaces buttonClickListener on the reject button, so from now on it runs hangUp instead
        // of rejectCall.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    @Override
    public void close() {
        release();
    }

    /**
     * 被叫拒绝接通
     */
    public void rejectCall() {
        //拒接通话
        VoipManager.getInstance().getRtmCallManager().refuseRemoteInvitation(VoipManager.getInstance().getRemoteInvitation(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.log("VoipCall", "refuseRemoteInvitation success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.log("VoipCall", "refuseRemoteInvitation failure:" + errorInfo.getErrorDescription());
            }
        });
        // The call is ended with REJECT right away, without waiting for the refusal result; a
        // failed refusal is only logged.
        CallProxy.getInstance().endCall(CallEndReason.REJECT);
    }

    /**
     * Fills the views from the bean and then answers at once through answerCall; the type argument
     * is not read.
     */
    @Override
    public void setupCall(int type, VoipBean bean, String targetUid) {
        targetUserId = targetUid;
        callBean = bean;
        channelName = bean.getChannel_name();
        channelKey = callBean.getChannel_key();
        if (callBean != null) {
            nameView.setText(callBean.getTarget_nickname());
            headerView.setHeaderUrl(callBean.getTarget_header());
            headerView.setHeaderSize(DensityUtils.dp2px(90f), DensityUtils.dp2px(90f));
            headerView.setWearInfo(callBean.getBeautyWearInfoBean(), true);
            ImageLoader.getInstance().displayImageDefault(callBean.getTarget_header(), backgroundView);
            TextView comeTag = userInfoView.findViewById(R.id.tv_come_tag);
            // Only a source value of 1 shows the source description; any other value leaves the
            // tag empty.
            comeTag.setText(callBean.getSource() == 1 ? ResourceUtils.getString2(R.string.title_source_desc) : "");
        }
        answerCall();
    }

    public void reportUser(View v) {
        ReportActivity.start(context, targetUserId);
    }

    void sendGift(View view) {
        int channelId = callBean.getChannel_id();
        // Opens the gift screen for the other party using the channel id stored in callBean; the
        // other arguments are passed as they stand.
        VoipSendGiftActivity.start(context, targetUserId, 2, channelId, true);
    }

    @Override
    public void acceptInvitation() {
        // Uses the invitation held by VoipManager; the result is only logged, and no state changes
        // here.
        RemoteInvitation remoteInvitation = VoipManager.getInstance().getRemoteInvitation();
        VoipManager.getInstance().getRtmCallManager().acceptRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.log("VoipCall", "acceptRemoteInvitation success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.log("VoipCall", "acceptRemoteInvitation failure:" + errorInfo.getErrorDescription() + errorInfo.getErrorCode());
            }
        });
    }

    public void joinChannel() {
        // With a chat room connected at construction the join waits 2000 ms; otherwise it is
        // posted with no delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initRtcEngine();
                rtcEngine.enableAudio();
                rtcEngine.setChannelProfile(0);

                // The account uid string goes through Integer.valueOf, so a non-numeric uid throws
                // NumberFormatException; the join result is logged but not acted on.
                int joinResult = rtcEngine.joinChannel(channelKey, channelName, "", Integer.valueOf(AccountManager.getInstance().getAccountInfo().getUid()));
                Logger.log("VoipCall", "joinResult:" + joinResult);
            }
        }, inChatRoom ? 2000 : 0);//在语聊房中时延迟加入
    }

    public void joinRtmChannel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callee's buttons switch to the connecting state before the RTM join is
                // requested, so hang-up stays reachable while joining.
                if (callType == CallState.INCOMING.getCode()) {
                    //作为被叫，加入channel加入rtm
                    showConnectingState();
                }
                VoipManager.getInstance().joinRtmChannel(channelName);
            }
        });
    }

    public LiveAnimationController2 getAnimationController() {
        return animationController;
    }

    /**
     * Works in two phases: first it ends or cancels the call according to the RTM state, then the
     * caller also sends a hangup message to the target.
     */
    public void hangUp() {
        // As on the video page: once the RTM channel is joined (after answering), this branch is
        // taken on both sides, and the caller ends with HANGUP while the callee ends with CANCEL.
        if (VoipManager.getInstance().isRtmChannelJoined()) {
            //已接通，hangup
            if (VoipManager.getInstance().isInCall()) {
                //主叫
                CallProxy.getInstance().endCall(CallEndReason.HANGUP);
            } else {
                //被叫
                CallProxy.getInstance().endCall(CallEndReason.CANCEL);
            }
        } else {
            //呼叫中的hangup：主叫取消呼叫，被叫拒绝来电
            if (localInvitation == null) {
                rejectCall();
                return;
            }
            // A successful cancel does nothing more here; only a failure ends the call, with
            // HANGUP_SYSTEM.
            VoipManager.getInstance().getRtmCallManager().cancelLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.log("VoipCall", "cancelLocalInvitation success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Logger.log("VoipCall", "cancelLocalInvitation failure:" + errorInfo.getErrorDescription());
                    CallProxy.getInstance().endCall(CallEndReason.HANGUP_SYSTEM);
                }
            });
        }

        // Reached after either branch above, so the hangup message goes out whenever VoipManager
        // reports this side as the caller.
        if (VoipManager.getInstance().isInCall()) {
            //主叫发送挂断消息
            VoipHelper.sendHangupMessage(targetUserId, new HangupMessageBean(callBean.getChannel_name(), HangupMessageBean.REASON_HANGUP));
        }
    }

    /**
     * Reuses an engine already held and fetches VoipManager's only when none is held; the callback
     * is registered only when an engine is available.
     */
    public void initRtcEngine() {
        VoipManager.getInstance().setCallBean(callBean);
        if (rtcEngine == null) {
            rtcEngine = VoipManager.getInstance().getRtcEngine();
        }
        if (rtcEngine != null) {
            // The call starts on the earpiece; toggleSpeaker later derives the speaker state from
            // the button's selected flag.
            rtcEngine.setEnableSpeakerphone(false);
            VoipManager.getInstance().setEngineCallback(new VoipManager.RtcEventCallback() {
                @Override
                public void onJoinChannelSuccess2(String channel, int uid, int elapsed) {
                    Logger.log("VoipCall", "on join channel success channel:" + channel);
                    // A successful RTC join is the point where the UI switches to connected and
                    // CallProxy is given the joined uid.
                    showConnectedButtons();
                    CallProxy.getInstance().onCallProgress(uid);
                }

                @Override
                public void onFirstRemoteVideoDecoded2(int uid, int width, int height, int elapsed) {
                }

                @Override
                public void onConnectionLost() {
                    Logger.log("VoipCall", "onConnectionLost ");
                    // Losing the RTC connection ends the call as an ordinary HANGUP.
                    CallProxy.getInstance().endCall(CallEndReason.HANGUP);
                }

                @Override
                public void onLeaveChannel2(IRtcEngineEventHandler.RtcStats stats) {
                    CallProxy.getInstance().onCallStarted();
                }
            });
        }
    }

    /**
     * The RTC leave is requested first, then the RTM channel leave runs asynchronously with its
     * result only logged; each step is skipped if its channel object is null.
     */
    public void leaveChannels() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        if (VoipManager.getInstance().getRtmChannel() != null) {
            VoipManager.getInstance().getRtmChannel().leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.log("VoipCall", "leave rtm channel success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Logger.log("VoipCall", "leave rtm channel failure:" + errorInfo.getErrorDescription());
                }
            });
        }
    }

    public void answerCall() {
        // Chat room voice is paused only while the chat room is connected at the moment of
        // answering.
        if (ChatRoomManager.getInstance().isConnected()) {
            ChatRoomService.pauseVoiceChat();
        }
        // Marked connected and free before joining RTM; hangUp takes its connected branch once
        // the RTM channel is joined.
        VoipManager.getInstance().setConnected(true);//接通
        VoipManager.getInstance().setFreeCall(true);//免费
        //接通语音通话，使用声网sdk
        joinRtmChannel();
    }

    /**
     * The button's selected flag is the speaker state: for example, an unselected button becomes
     * selected and speakerphone is set to true, and the next tap sets it back to false.
     */
    void toggleSpeaker(View view) {
        Button button = (Button) view;
        if (button.isSelected()) {
            button.setSelected(false);
        } else {
            button.setSelected(true);
        }
        rtcEngine.setEnableSpeakerphone(button.isSelected());
    }

    @Override
    public void sendCallInvitation(VoipBean bean, String targetUid, CallInfoCallback callback) {
        callBean = bean;
        // Stored in VoipManager before the invitation goes out, so later VoipManager users see
        // this call's bean.
        VoipManager.getInstance().setCallBean(callBean);//设置本地变量

        channelName = bean.getChannel_name();
        channelKey = bean.getChannel_key();

        // Set before the clone below, so the bean sent to the callee carries the audio chat type
        // too.
        bean.setChat_type(MediaType.AUDIO.getCode());
        targetUserId = targetUid;
        nameView.setText(bean.getTarget_nickname());

        // Only a server-originated call source switches the title to connecting; other sources
        // keep the calling title.
        if (bean.getSource() == ChatScene.VOIP_CALL_SERVER.getCode()) {
            titleView.setText(R.string.title_agora_connecting);
        }

        headerView.setHeaderUrl(bean.getTarget_header());
        headerView.setHeaderSize(DensityUtils.dp2px(90f), DensityUtils.dp2px(90f));
        headerView.setWearInfo(bean.getBeautyWearInfoBean(), true);
        ImageLoader.getInstance().displayImageDefault(bean.getTarget_header(), backgroundView);
        //作为主叫，message中需要及传：自己的信息+被叫的信息
        VoipBean sendToServerBean = (VoipBean) bean.clone();
        sendToServerBean.setChannel_key(bean.getTarget_channel_key());
        sendToServerBean.setNickname(bean.getTarget_nickname());
        sendToServerBean.setHeader(bean.getTarget_header());
        sendToServerBean.setTarget_nickname(bean.getNickname());
        sendToServerBean.setTarget_header(bean.getHeader());
        sendToServerBean.setTarget_channel_key(bean.getChannel_key());
        sendToServerBean.setTarget_uid(AccountManager.getInstance().getAccountInfo().getUid());

        // Kept in the field before sending, so hangUp can cancel it while the call is still
        // ringing.
        localInvitation = VoipManager.getInstance().getRtmCallManager().createLocalInvitation(targetUserId);
        localInvitation.setContent(new Gson().toJson(sendToServerBean));
        localInvitation.setChannelId(channelName);
        VoipManager.getInstance().getRtmCallManager().sendLocalInvitation(localInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.log("VoipCall", "sendLocalInvitation success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A send failure only shows the error text; localInvitation stays set and the
                // screen stays open.
                ToastUtils.showToast(errorInfo.getErrorDescription());
            }
        });
    }

    /**
     * The selected flag means muted: a first tap selects the button and mutes the local audio
     * stream, and a second tap unmutes it.
     */
    void toggleMute(View view) {
        Button button = (Button) view;
        if (button.isSelected()) {
            button.setSelected(false);
        } else {
            button.setSelected(true);
        }
        rtcEngine.muteLocalAudioStream(button.isSelected());
    }

    /**
     * A single listener serves every button. Hang-up is checked before the engine check so it
     * works before the RTC engine exists; every other id is ignored while rtcEngine is null.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_hangup) {
                hangUp();
                return;
            }
            if (rtcEngine == null) return;
            switch (v.getId()) {
                case R.id.btn_muteAudio:
                    toggleMute(v);
                    break;
                case R.id.btn_reject:
                    rejectCall();
                    break;
                case R.id.btn_receipt:
                    answerCall();
                    break;
                case R.id.btn_speaker:
                    toggleSpeaker(v);
                    break;
                case R.id.btn_sendGift:
                    sendGift(v);
                    break;
                case R.id.btn_report:
                    reportUser(v);
                    break;
                case R.id.btn_hangup:
                    hangUp();
                    break;
            }
        }
    };
}

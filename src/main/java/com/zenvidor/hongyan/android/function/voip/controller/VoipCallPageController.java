/*
 * Runs the screen for a one-to-one video call. It builds the incoming or outgoing layout into the
 * given root view and wires its buttons. It also moves the call through Agora RTM signalling
 * (invitations and the RTM channel) and the RTC media channel by way of VoipManager. An outgoing
 * call goes through sendCallInvitation. An incoming call goes through setupCall, which ends in
 * beginCall and posts the RTM channel join; the RTC join is separate, in joinChannel. The engine
 * callback registered in initRtcEngine switches the UI to the connected state and places remote
 * and local video in the large and small previews. Call endings go to CallProxy with a
 * CallEndReason, and UI work from callbacks is posted to the handler.
 */
package com.zenvidor.hongyan.android.function.voip.controller;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallProxy;
import com.zenvidor.hongyan.android.function.voip.CallState;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.VoipSendGiftActivity;
import com.zenvidor.hongyan.android.function.voip.bean.HangupMessageBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.view.WearHeaderView;
import com.google.gson.Gson;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;

public class VoipCallPageController extends BaseCallController {

    /**
     * Built over the two channel layouts in initViews, handed out by getAnimationController and
     * dropped in release.
     */
    private LiveAnimationController2 mAnimController;
    // UI控件
    private LinearLayout userInfoContainer;
    private ImageView backgroundImage;
    private TextView titleText;
    private RelativeLayout userInfoLayout;
    private RelativeLayout incomingButtonLayout;
    private RelativeLayout connectedButtonLayout;
    private FrameLayout channelOneLayout;
    private FrameLayout channelTwoLayout;
    private FrameLayout buttonContainer;
    private Button receiptButton;//接听按钮
    private Button faceButton; // 开启／关闭 摄像头
    private FrameLayout largePreview;
    private FrameLayout smallPreview;
    private WearHeaderView headerView; // 头像
    private TextView nameText;
    private WearHeaderView beautyHeader; // 头像
    private TextView beautyNameText;
    private TextView statusText;
    /**
     * Created and sent in sendCallInvitation; hangUp passes it to cancelLocalInvitation while an
     * outgoing call is still unanswered.
     */
    private LocalInvitation localInvitation;

    // App 变量
    private Context              context;
    private View                 rootView;
    private LayoutInflater       inflater;
    /**
     * Compared with the CallState INCOMING and OUTGOING codes. It chooses which layout initViews
     * builds and which branches showConnectedState, hangUp, initRtcEngine and
     * isLocalVideoDisabledAtStart take.
     */
    private int                  callType          = 0;
    /**
     * True means remote video fills the large preview and local video sits in the small one, which
     * is the layout set on the first remote frame. Tapping the small preview flips it, and
     * setVideoMuted reads it to choose where the camera-off overlay goes.
     */
    private boolean              isSwapped         = true;
    private String               peerId;
    private String               channelName;
    /**
     * Passed as the first argument of rtcEngine.joinChannel; copied from the bean's channel_key in
     * setupCall or sendCallInvitation.
     */
    private String               channelKey;
    /**
     * Taken from VoipManager's renderer view in initRtcEngine, so it stays null until an engine
     * has been obtained.
     */
    private SurfaceView          localView         = null;
    private SurfaceView          remoteView;
    /**
     * Bound to the looper of the thread that builds the controller. Engine and RTM callback work
     * that touches views is posted through it.
     */
    public Handler                   handler = new Handler();
    /**
     * Read once at construction. When a voice chat room is connected, engine setup is deferred to
     * joinChannel and the join is delayed 2000 ms.
     */
    private boolean              isVoiceChat = ChatRoomManager.getInstance().isConnected();
    private boolean              joined;
    /**
     * Inflated on the first setVideoMuted call and reused afterwards, so at most one overlay
     * exists and it is moved between the previews.
     */
    public  View                 facelessView;     //防外放遮挡图

    /**
     * One listener, shared by every call button and by the small preview, dispatches on the view
     * id. The hangup id is handled before the switch and returns at once.
     */
    private View.OnClickListener clickListener     = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_hangup) {
                hangUp();
                return;
            }
            switch (v.getId()) {
                case R.id.btn_reject:
                    refuseInvitation();
                    break;
                case R.id.btn_receipt:
                    beginCall();
                    break;
                case R.id.btn_face:
                    // The camera and mic toggles do nothing until initRtcEngine has obtained an
                    // engine.
                    if (rtcEngine == null) {
                        return;
                    }
                    // A selected face button means the camera is on. The state is flipped first,
                    // and then setVideoMuted reads it: selected true, tap, false, so setVideoMuted
                    // stops the preview and mutes the local video stream.
                    if (faceButton.isSelected()) {
                        faceButton.setSelected(false);
                    } else {
                        faceButton.setSelected(true);
                    }
                    setVideoMuted(!faceButton.isSelected());
                    break;
                case R.id.btn_muteAudio:
                    if (rtcEngine == null) {
                        return;
                    }
                    toggleMute(v);
                    break;
                case R.id.btn_camera_return:
                    if (rtcEngine != null) {
                        // The camera is switched only while local video is on.
                        if (faceButton.isSelected())
                            rtcEngine.switchCamera();
                    }
                    break;
                case R.id.btn_hangup:
                    hangUp();
                    break;
                case R.id.btn_sendGift:
                    sendGift(v);
                    break;
                // Tapping the small preview swaps which stream is shown large.
                case R.id.voip_call_small_preview:
                    if (smallPreview.getChildCount() > 1) {
                        for (int i = 1; i < smallPreview.getChildCount(); i++) {
                            smallPreview.removeViewAt(i);
                        }
                    }
                    largePreview.removeAllViews();
                    // A View can have only one parent, so both video views are detached before
                    // being re-added, or addView would throw IllegalStateException.
                    if (remoteView.getParent() != null) {
                        ((ViewGroup) remoteView.getParent()).removeView(remoteView);
                    }
                    if (localView.getParent() != null) {
                        ((ViewGroup) localView.getParent()).removeView(localView);
                    }
                    // The SurfaceView moved into the small preview gets setZOrderOnTop and
                    // setZOrderMediaOverlay so it draws above the full-size one; the view moved to
                    // the large preview has them cleared.
                    if (isSwapped) {
                        isSwapped = false;
                        localView.setZOrderMediaOverlay(false);
                        largePreview.addView(localView);
                        remoteView.setZOrderOnTop(true);
                        remoteView.setZOrderMediaOverlay(true);
                        smallPreview.addView(remoteView);
                    } else {
                        isSwapped = true;
                        remoteView.setZOrderOnTop(false);
                        largePreview.addView(remoteView);
                        localView.setZOrderOnTop(true);
                        localView.setZOrderMediaOverlay(true);
                        smallPreview.addView(localView);
                    }
                    // Moves the camera-off overlay to follow the new isSwapped value, so it keeps
                    // covering the local video.
                    setVideoMuted(!faceButton.isSelected());
                    break;
                case R.id.btn_report:
                    openReport(v);
                    break;
            }
        }
    };

    /**
     * Views are built before the engine because, for incoming calls, initRtcEngine adds localView
     * to largePreview. When a voice chat room was connected, engine setup is left to joinChannel.
     */
    public VoipCallPageController(Context context, int type, View rootView) {
        super();
        this.context = context;
        this.callType = type;
        this.rootView = rootView;
        inflater = LayoutInflater.from(context);
        initViews();
        if (!isVoiceChat) {
            initRtcEngine();
        }
    }

    /**
     * Header for an incoming call, with a large avatar and name; setupCall fills it from the bean.
     */
    private void initUserInfoView() {
        userInfoLayout = (RelativeLayout) inflater.inflate(R.layout.layout_call_user_info, null);
        titleText = (TextView) userInfoLayout.findViewById(R.id.tv_title);
        headerView = (WearHeaderView) userInfoLayout.findViewById(R.id.cv_beauty);
        nameText = (TextView) userInfoLayout.findViewById(R.id.tv_name);
        titleText.setText(ResourceUtils.getString2(R.string.title_video_call));
        userInfoContainer.addView(userInfoLayout);
    }

    /**
     * Built in initViews for outgoing calls, and in showConnectedState for incoming calls once RTC
     * has joined. It adds a compact avatar, name and status tag and moves the info container to
     * the top-left with raw pixel margins 60 and 26. It also builds the connected-call button row.
     */
    private void initConnectedView() {
        largePreview.setVisibility(View.VISIBLE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_voip_beauty_tag, null);
        beautyHeader = (WearHeaderView) layout.findViewById(R.id.iv_beauty);
        beautyNameText = (TextView) layout.findViewById(R.id.tv_beauty_name);
        statusText = (TextView) layout.findViewById(R.id.tv_call_status);
        statusText.setText(R.string.title_voice_calling);
        userInfoContainer.addView(layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userInfoContainer.getLayoutParams();
        params.topMargin = 60;
        params.leftMargin = 26;
        userInfoContainer.setLayoutParams(params);


        connectedButtonLayout = (RelativeLayout) inflater.inflate(R.layout.voip_video_call_bottom_connected_button_layout, null);
        // Only incoming calls fill the tag here, because setupCall has already set callBean.
        // Outgoing calls fill it in sendCallInvitation.
        if (callType == CallState.INCOMING.getCode()) {
            beautyHeader.setHeaderUrl(callBean.getTarget_header());
            beautyHeader.setHeaderSize(DensityUtils.dpToPx(41.0F), DensityUtils.dpToPx(41.0F));
            beautyHeader.setWearSize(DensityUtils.dpToPx(34.0F), DensityUtils.dpToPx(20.0F));
            beautyHeader.setWearInfo(callBean.getBeautyWearInfoBean(), false);
            beautyNameText.setText(callBean.getTarget_nickname());
            // When the wear info reports a count of 0, the avatar is pushed down 37 dp.
            if (callBean.getBeautyWearInfoBean() != null && callBean.getBeautyWearInfoBean().getCount() == 0) {
                ((RelativeLayout.LayoutParams) beautyHeader.getLayoutParams()).topMargin = DensityUtils.dpToPx(37.0F);
            }
        }
        faceButton = (Button) connectedButtonLayout.findViewById(R.id.btn_face);
        // The camera starts off for calls with a positive limit_time or from the SNATCH_CHAT
        // scene: the button is left unselected and the local stream is muted. Otherwise the button
        // starts selected.
        if (callBean != null && (callBean.getLimit_time() > 0 || callBean.getSource() == ChatScene.SNATCH_CHAT.getCode())) {
            faceButton.setSelected(false);
            rtcEngine.muteLocalVideoStream(true);
        } else {
            faceButton.setSelected(true);
        }
        Button audioButton = (Button) connectedButtonLayout.findViewById(R.id.btn_muteAudio);
        Button cameraReturnButton = (Button) connectedButtonLayout.findViewById(R.id.btn_camera_return);
        Button giftButton = (Button) connectedButtonLayout.findViewById(R.id.btn_sendGift);
        Button hangupButton = (Button) connectedButtonLayout.findViewById(R.id.btn_hangup);
        Button report = (Button) connectedButtonLayout.findViewById(R.id.btn_report);

        report.setOnClickListener(clickListener);
        faceButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        cameraReturnButton.setOnClickListener(clickListener);
        giftButton.setOnClickListener(clickListener);
        hangupButton.setOnClickListener(clickListener);

        buttonContainer.addView(connectedButtonLayout);
        // The incoming-call buttons use a bottom margin of 80 instead.
        setMarginBottom(buttonContainer, 60);
    }

    /**
     * Runs on the handler after onJoinChannelSuccess2. An incoming call tears down its answer
     * screen and builds the connected view. An outgoing call reveals the video control row that
     * sendCallInvitation may have hidden. Both then show the previews and start the call timer on
     * statusText.
     */
    private void showConnectedState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callType == CallState.INCOMING.getCode()) {
                    incomingButtonLayout.setVisibility(View.GONE);
                    userInfoLayout.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);
                    initConnectedView();
                } else {
                    connectedButtonLayout.findViewById(R.id.ll_handle_video).setVisibility(View.VISIBLE);
                }
                backgroundImage.setVisibility(View.GONE);
                largePreview.setVisibility(View.VISIBLE);
                smallPreview.setVisibility(View.VISIBLE);
                startCallTimer(statusText);
            }
        });
    }

    /**
     * Finds the fixed containers in rootView. Outgoing calls get the connected layout at once;
     * incoming calls get the caller header plus answer and reject buttons until showConnectedState
     * replaces them.
     */
    private void initViews() {
        largePreview = (FrameLayout) rootView.findViewById(R.id.voip_call_large_preview);
        smallPreview = (FrameLayout) rootView.findViewById(R.id.voip_call_small_preview);
        smallPreview.setOnClickListener(clickListener);

        buttonContainer = (FrameLayout) rootView.findViewById(R.id.voip_btn);
        userInfoContainer = (LinearLayout) rootView.findViewById(R.id.voip_user_info);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_voip_bg);
        channelOneLayout = (FrameLayout) rootView.findViewById(R.id.channel1);
        channelTwoLayout = (FrameLayout) rootView.findViewById(R.id.channel2);
        mAnimController = new LiveAnimationController2(channelOneLayout, channelTwoLayout);

        if (callType == CallState.OUTGOING.getCode()) {
            initConnectedView();
        } else {
            initUserInfoView();
            incomingButtonLayout = (RelativeLayout) inflater.inflate(R.layout.voip_call_bottom_incoming_button_layout, null);
            Button rejectButton = (Button) incomingButtonLayout.findViewById(R.id.btn_reject);
            receiptButton = (Button) incomingButtonLayout.findViewById(R.id.btn_receipt);
            receiptButton.setOnClickListener(clickListener);
            rejectButton.setOnClickListener(clickListener);
            buttonContainer.addView(incomingButtonLayout);
            setMarginBottom(buttonContainer, 80);
        }
    }

    /**
     * Starts from the generic calling text; the ROB_CHAT and VOIP_CALL_SERVER sources override it.
     * Called at the end of sendCallInvitation.
     */
    private void updateStatusText() {
        statusText.setText(R.string.title_voice_calling);
        if (callBean != null) {
            if (callBean.getSource() == ChatScene.MALE_ROB_FEMALE.getCode()) {
                statusText.setText(R.string.title_voice_calling_rob_chat);
            }
            if (callBean.getSource() == ChatScene.VOIP_CALL_SERVER.getCode()) {
                statusText.setText(R.string.title_agora_connecting);
            }
        }
    }

    /**
     * After an incoming call is answered, the answer button is hidden and the reject button is
     * relabelled. Its listener is replaced, so a tap now goes to hangUp, which checks RTM and RTC
     * state, instead of refuseInvitation.
     */
    private void switchToHangupButton() {
        Button rejectButton = (Button) incomingButtonLayout.findViewById(R.id.btn_reject);
        incomingButtonLayout.findViewById(R.id.btn_receipt).setVisibility(View.GONE);
        titleText.setText(R.string.title_agora_connecting);
        rejectButton.setText(ResourceUtils.getString2(R.string.btn_hangup));
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    /**
     * Opens the gift screen for the current peer and channel id.
     */
    void sendGift(View v) {
        VoipSendGiftActivity.start(context, peerId, 3, callBean.getChannel_id(), true);
    }

    /**
     * Accepts the invitation held by VoipManager. Both outcomes are only logged, so a failure does
     * not end the call here.
     */
    public void acceptInvitation() {
        RemoteInvitation remoteInvitation = VoipManager.getInstance().getRemoteInvitation();
        VoipManager.getInstance().getRtmCallManager().acceptRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d("voip", "acceptRemoteInvitation success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.d("voip", "acceptRemoteInvitation failure:" + errorInfo.getErrorDescription() + errorInfo.getErrorCode());
            }
        });
    }

    /**
     * Joins the RTC channel with the stored key and name, using the account uid converted by
     * Integer.valueOf. In the voice-chat path the engine is created here and the join waits 2000
     * ms; otherwise it is posted with no delay. The join result is only logged.
     */
    public void joinChannel() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVoiceChat) {
                    initRtcEngine();
                }
                int joinResult = rtcEngine.joinChannel(channelKey, channelName, "", Integer.valueOf(AccountManager.getInstance().getAccountInfo().getUid()));
                Logger.d("voip", "channelName:" + channelName + ",joinResult:" + joinResult);
            }
        }, isVoiceChat ? 2000 : 0);
    }

    /**
     * Posted to the handler. An incoming call switches its buttons to hangup before VoipManager
     * joins the RTM channel named by channelName.
     */
    public void joinRtmChannel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callType == CallState.INCOMING.getCode()) {
                    switchToHangupButton();
                }
                VoipManager.getInstance().joinRtmChannel(channelName);
            }
        });
    }

    public LiveAnimationController2 getAnimationController() {
        return mAnimController;
    }

    /**
     * Which end reason is reported depends on how far the call got. If the RTM channel is joined,
     * the reason is HANGUP when RTC has also joined, otherwise CANCEL. If the RTM channel is not
     * joined, the callee refuses the invitation and the caller cancels its pending local
     * invitation. Only a failed cancel reports
     * HANGUP_SYSTEM from here.
     */
    public void hangUp() {
        if (VoipManager.getInstance().isRtmChannelJoined()) {
            if (VoipManager.getInstance().isRtcJoined()) {
                CallProxy.getInstance().onCallDisconnected(CallEndReason.HANGUP);
            } else {
                CallProxy.getInstance().onCallDisconnected(CallEndReason.CANCEL);
            }
        } else if (callType == CallState.INCOMING.getCode()) {
            refuseInvitation();
        } else {
            // On success nothing is reported from here; only a failure ends the call from this
            // branch.
            VoipManager.getInstance().getRtmCallManager().cancelLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.d("voip", "cancelLocalInvitation success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Logger.d("voip", "cancelLocalInvitation failure:" + errorInfo.getErrorDescription());
                    CallProxy.getInstance().onCallDisconnected(CallEndReason.HANGUP_SYSTEM);
                }
            });
        }
        // Whichever branch ran, the peer is sent a hangup message 2000 ms later whenever a call
        // bean is set, including after a refusal.
        if (callBean != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VoipHelper.sendHangupMessage(peerId, new HangupMessageBean(callBean.getChannel_name(), HangupMessageBean.REASON_HANGUP));
                }
            }, 2000);
        }
    }

    /**
     * Obtains the engine only once. If VoipManager returns no engine, it returns early and leaves
     * localView and remoteView null. The encoder is set to 1280x720 at 24 fps with adaptive
     * orientation, and RENDER_MODE_HIDDEN crops the local video to fill its view.
     */
    public void initRtcEngine() {
        VoipManager.getInstance().setCallBean(callBean);
        if (rtcEngine == null) {
            rtcEngine = VoipManager.getInstance().getRtcEngine();
            if (rtcEngine == null) {
                return;
            }
            localView = VoipManager.getInstance().getRendererView();
            localView.setVisibility(View.VISIBLE);
            rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_1280x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
            rtcEngine.setLocalRenderMode(VideoCanvas.RENDER_MODE_HIDDEN);
            // 本地视频
            rtcEngine.enableVideo();
            // Incoming calls attach the local preview to the large view right away. Outgoing calls
            // do this in sendCallInvitation, or later for the skipped cases.
            if (callType == CallState.INCOMING.getCode()) {
                if (VoipManager.getInstance().getRendererView().getParent() != null) {
                    ((ViewGroup) VoipManager.getInstance().getRendererView().getParent()).removeView(localView);
                }
                largePreview.addView(localView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                rtcEngine.setupLocalVideo(new VideoCanvas(localView));
            }
            // Capture starts disabled for the sources listed in isLocalVideoDisabledAtStart.
            rtcEngine.enableLocalVideo(!isLocalVideoDisabledAtStart());
            // 远程视频
            remoteView = RtcEngine.CreateRendererView(context);
            VoipManager.getInstance().setEngineCallback(new VoipManager.RtcEventCallback() {

                @Override
                public void onJoinChannelSuccess2(String channel, int uid, int elapsed) {
                    Logger.d("voip", "on join channel success channel:" + channel);
                    // RTC join success marks the call connected in the UI and tells CallProxy the
                    // remote uid.
                    joined = true;
                    showConnectedState();
                    CallProxy.getInstance().onCallProgress(uid);
                }

                @Override
                public void onConnectionLost() {
                    Logger.d("voip", "onConnectionLost ");
                    // A lost RTC connection ends the call with NETWORK_ERROR.
                    CallProxy.getInstance().onCallDisconnected(CallEndReason.NETWORK_ERROR);
                }

                @Override
                public void onLeaveChannel2(IRtcEngineEventHandler.RtcStats stats) {
                    CallProxy.getInstance().onCallStarted();
                }

                @Override
                public void onFirstRemoteVideoDecoded2(final int uid, int width, int height, int elapsed) {
                    Logger.d("voip", "onFirstRemoteVideoDecoded ");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // QUICK_MATCH calls skipped attaching the local preview in
                            // sendCallInvitation, so the local canvas is set up here.
                            if(callBean.getSource()== ChatScene.QUICK_MATCH.getCode()){
                                if (VoipManager.getInstance().getRendererView().getParent() != null) {
                                    ((ViewGroup) VoipManager.getInstance().getRendererView().getParent()).removeView(localView);
                                }
                                largePreview.addView(localView, new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT));
                                rtcEngine.setupLocalVideo(new VideoCanvas(localView));
                            }
                            // Both previews are cleared and rebuilt with remote video large and
                            // local video on top in the small view, which matches isSwapped's
                            // initial true.
                            largePreview.removeAllViews();
                            smallPreview.removeAllViews();
                            largePreview.addView(remoteView);
                            localView.setZOrderOnTop(true);
                            localView.setZOrderMediaOverlay(true);
                            smallPreview.addView(localView);

                            //第一次添加视频流时，如果显示没视频的遮挡图，手动进行隐藏
                            if (!faceButton.isSelected()) {
                                localView.setVisibility(View.GONE);
                            }

                            // The setupRemoteVideo result is kept. If it is negative, the same
                            // canvas is set up once more after 500 ms, and the remote view is
                            // asked to redraw after 1000 ms.
                            final int setupRemoteVideo = rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setupRemoteVideo < 0) {
                                        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                                    }
                                }
                            }, 500);
                            remoteView.postInvalidateDelayed(1000);
                        }
                    });
                }
            });
        }

        // In the voice-chat path the engine was just created from joinChannel. The local
        // preview is attached here because sendCallInvitation skipped it while the room was
        // connected.
        if (isVoiceChat) {
            if (VoipManager.getInstance().getRendererView().getParent() != null) {
                ((ViewGroup) VoipManager.getInstance().getRendererView().getParent()).removeView(localView);
            }
            largePreview.addView(localView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        }
    }

    /**
     * Leaves RTC when an engine exists, then the RTM channel when VoipManager holds one; RTM
     * results are only logged.
     */
    public void leaveChannels() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        if (VoipManager.getInstance().getRtmChannel() != null) {
            VoipManager.getInstance().getRtmChannel().leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.d("voip", "leave rtm channel success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Logger.d("voip", "leave rtm channel failure:" + errorInfo.getErrorDescription());
                }
            });
        }
    }

    /**
     * Releases base-class resources and drops the remote view and the animation controller.
     */
    public void release() {
        clearResources();
        remoteView = null;
        if (mAnimController != null) {
            mAnimController = null;
        }
    }

    /**
     * Reports REJECT to CallProxy right away, without waiting for the refuse callback, whose
     * outcome is only logged.
     */
    public void refuseInvitation() {
        VoipManager.getInstance().getRtmCallManager().refuseRemoteInvitation(VoipManager.getInstance().getRemoteInvitation(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d("voip", "refuseRemoteInvitation success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.d("voip", "refuseRemoteInvitation failure:" + errorInfo.getErrorDescription());
            }
        });
        CallProxy.getInstance().onCallDisconnected(CallEndReason.REJECT);
    }

    /**
     * Incoming-call setup. It stores the bean here and in VoipManager, copies the channel name and
     * key, and fills the caller header and blurred background. It ends with beginCall, so the RTM
     * join is posted as soon as setup finishes.
     */
    public void setupCall(int peerUid, VoipBean voipBean, String chatId) {
        peerId = chatId;
        this.callBean = voipBean;
        VoipManager.getInstance().setCallBean(voipBean);
        channelName = voipBean.getChannel_name();
        channelKey = voipBean.getChannel_key();
        if (voipBean != null) {
            headerView.setHeaderUrl(voipBean.getTarget_header());
            headerView.setHeaderSize(DensityUtils.dpToPx(90.0F), DensityUtils.dpToPx(90.0F));
            headerView.setWearInfo(voipBean.getBeautyWearInfoBean(), true);
            ImageLoader.getInstance().displayImage(voipBean.getTarget_header(), backgroundImage);
            nameText.setText(voipBean.getTarget_nickname());
            ((TextView) userInfoLayout.findViewById(R.id.tv_come_tag)).setText(voipBean.getSource() == 1 ? ResourceUtils.getString2(R.string.title_source_desc) : "");
            // These sources disable local camera capture. Without an engine yet, initRtcEngine
            // applies it.
            if ((voipBean.getSource() == 2 || voipBean.getSource() == ChatScene.QUICK_MATCH.getCode()) && rtcEngine != null) {
                rtcEngine.enableLocalVideo(false);
            }
        }
        beginCall();
    }

    public void openReport(View v) {
        ReportActivity.start(context, peerId);
    }

    /**
     * Called from setupCall and from the answer button. It pauses a connected voice chat room,
     * sets VoipManager's calling and connected flags, and posts the RTM channel join.
     */
    public void beginCall() {
        if (ChatRoomManager.getInstance().isConnected()) {
            ChatRoomService.pauseVoiceChat();
        }
        VoipManager.getInstance().setRemoteCalling(true);
        VoipManager.getInstance().setConnected(true);
        joinRtmChannel();
    }

    /**
     * Outgoing-call path. It stores the bean, fills the compact tag and prepares either the camera
     * preview or an avatar background. It then sends an RTM invitation to peerId carrying a
     * mirrored bean as JSON and the channel name as channel id, and sets the status text.
     */
    public void sendCallInvitation(VoipBean voipBean, String peerId, CallInfoCallback mEndpointId) {
        this.callBean = voipBean;
        VoipManager.getInstance().setCallBean(voipBean);
        channelName = voipBean.getChannel_name();
        channelKey = voipBean.getChannel_key();
        this.peerId = peerId;
        beautyNameText.setText(voipBean.getTarget_nickname());
        beautyHeader.setHeaderUrl(voipBean.getTarget_header());
        beautyHeader.setHeaderSize(DensityUtils.dpToPx(41.0F), DensityUtils.dpToPx(41.0F));
        beautyHeader.setWearSize(DensityUtils.dpToPx(34.0F), DensityUtils.dpToPx(20.0F));
        beautyHeader.setWearInfo(voipBean.getBeautyWearInfoBean(), false);
        if (voipBean.getBeautyWearInfoBean() != null && voipBean.getBeautyWearInfoBean().getCount() == 0) {
            ((RelativeLayout.LayoutParams) beautyHeader.getLayoutParams()).topMargin = DensityUtils.dpToPx(37.0F);
        }
        // The local preview is attached now except for QUICK_MATCH, which does it on the first
        // remote frame, and when a voice room is connected, which initRtcEngine does from
        // joinChannel.
        if (voipBean.getSource() != ChatScene.QUICK_MATCH.getCode() && !ChatRoomManager.getInstance().isConnected()) {
            if (VoipManager.getInstance().getRendererView().getParent() != null) {
                ((ViewGroup) VoipManager.getInstance().getRendererView().getParent()).removeView(localView);
            }
            largePreview.addView(localView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        }
        // VIDEO_CHAT calls and calls placed while a voice room is connected show the peer's avatar
        // instead of the camera, and hide the video control row until showConnectedState reveals
        // it. A positive limit_time starts VIDEO_CHAT with the camera off.
        if (voipBean.getSource() == ChatScene.VIDEO_CHAT.getCode() || ChatRoomManager.getInstance().isConnected()) {
            ImageLoader.getInstance().displayImage(voipBean.getTarget_header(), backgroundImage);
            backgroundImage.setVisibility(View.VISIBLE);
            connectedButtonLayout.findViewById(R.id.ll_handle_video).setVisibility(View.GONE);
            if (voipBean.getSource() == ChatScene.VIDEO_CHAT.getCode()) {
                if (voipBean != null && voipBean.getLimit_time() > 0) {
                    faceButton.setSelected(false);
                    if (rtcEngine != null) {
                        rtcEngine.enableLocalVideo(false);
                    }
                } else {
                    faceButton.setSelected(true);
                }
            }
        } else {
            rtcEngine.startPreview();
        }
        // The copy swaps the own and target fields so the peer sees the call from its side. With
        // nickname A and target B, the copy has nickname B and target A. The channel keys are
        // swapped the same way, and target_uid becomes this account's uid.
        VoipBean remoteVoipBean = (VoipBean) voipBean.clone();
        remoteVoipBean.setChannel_key(voipBean.getTarget_channel_key());
        remoteVoipBean.setNickname(voipBean.getTarget_nickname());
        remoteVoipBean.setHeader(voipBean.getTarget_header());
        remoteVoipBean.setTarget_nickname(voipBean.getNickname());
        remoteVoipBean.setTarget_header(voipBean.getHeader());
        remoteVoipBean.setTarget_channel_key(voipBean.getChannel_key());
        remoteVoipBean.setTarget_uid(AccountManager.getInstance().getAccountInfo().getUid());
        localInvitation = VoipManager.getInstance().getRtmCallManager().createLocalInvitation(this.peerId);
        localInvitation.setContent(new Gson().toJson(remoteVoipBean));
        localInvitation.setChannelId(channelName);
        VoipManager.getInstance().getRtmCallManager().sendLocalInvitation(localInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d("voip", "sendLocalInvitation success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A send failure only shows the error text; the call is not ended here.
                ToastUtils.showToast(errorInfo.getErrorDescription());
            }
        });
        updateStatusText();
    }

    /**
     * Decides whether camera capture starts disabled. Incoming calls: source 2 or QUICK_MATCH.
     * Outgoing calls: VIDEO_CHAT with a positive limit_time. A missing bean leaves the camera on.
     * These are the same conditions setupCall and sendCallInvitation apply once an engine exists.
     */
    private boolean isLocalVideoDisabledAtStart() {
        if (callBean == null) {
            return false;
        }
        if (callType == CallState.INCOMING.getCode()) {
            return callBean.getSource() == 2 || callBean.getSource() == ChatScene.QUICK_MATCH.getCode();
        }
        return callBean.getSource() == ChatScene.VIDEO_CHAT.getCode() && callBean.getLimit_time() > 0;
    }

    /**
     * A selected mic button means muted. The state is flipped and then passed to
     * muteLocalAudioStream.
     */
    void toggleMute(View v) {
        Button audioButton = (Button) v;
        if (audioButton.isSelected()) {
            audioButton.setSelected(false);
        } else {
            audioButton.setSelected(true);
        }
        rtcEngine.muteLocalAudioStream(audioButton.isSelected());
    }

    /**
     * The argument is only logged; the overlay and engine state follow faceButton's selected
     * state. With the camera off, the overlay is removed from both previews and added over
     * whichever one shows local video: when isSwapped is false, local video is large, so the
     * overlay goes large. With the camera on, the overlay is removed and localView is made visible
     * again, undoing the GONE set on the first remote frame.
     */
    public void setVideoMuted(boolean muted) {
        Logger.d("voip", "onUserMuteVideo muted:" + muted);
        if (facelessView == null) {
            facelessView = inflater.inflate(R.layout.layout_black_bg, null);
            TextView tipsText = (TextView) facelessView.findViewById(R.id.tv_faceless_tips);
            tipsText.setText(R.string.title_faceless_desc);
        }
        if (!faceButton.isSelected()) {
            largePreview.removeView(facelessView);
            smallPreview.removeView(facelessView);
            if (!isSwapped) {
                largePreview.addView(facelessView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                smallPreview.addView(facelessView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } else {
            if (!isSwapped) {
                largePreview.removeView(facelessView);
            } else {
                smallPreview.removeView(facelessView);
            }
            localView.setVisibility(View.VISIBLE);
        }
        // The preview start or stop and the stream mute both follow the button, so local rendering
        // and sending stay in step.
        if (faceButton.isSelected()) {
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
        rtcEngine.muteLocalVideoStream(!faceButton.isSelected());
    }
}

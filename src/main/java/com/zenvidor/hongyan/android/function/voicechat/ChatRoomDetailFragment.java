/*
 * Runs one voice chat room screen. It reads the room bean and seat position from its arguments,
 * builds the chat, bottom bar, PK and red envelope controllers, and pushes the room data into them
 * through onResult, which runs again whenever fresh room info arrives. Incoming room messages
 * arrive as bus events, are filtered by room and by send time, and go to a dispatcher that holds
 * one listener per message kind. A public comment is first accepted by a server request, then sent
 * as an IM chat room text message with the sender's profile as JSON extra.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.family.event.BadgeWearEvent;
import com.zenvidor.hongyan.android.function.message.bean.MessageUpdateEvent;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.AdBannerController;
import com.zenvidor.hongyan.android.function.voicechat.controller.ChatBottomBarController;
import com.zenvidor.hongyan.android.function.voicechat.controller.ChatRoomController;
import com.zenvidor.hongyan.android.function.voicechat.controller.ChatRoomPkController;
import com.zenvidor.hongyan.android.function.voicechat.controller.GuideMessageController;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.controller.RedEnvelopeController;
import com.zenvidor.hongyan.android.function.voicechat.event.ChatRoomMessageEvent;
import com.zenvidor.hongyan.android.function.voicechat.event.RoomPanelEvent;
import com.zenvidor.hongyan.android.function.voicechat.event.RoomRefreshEvent;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomAdminListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomAudioListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomBlockListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomChatListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomEmblemListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomFamilyListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomGameListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomGiftListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomJoinListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomKickListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomLiveListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomMessageDispatcher;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomMicListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomMvpListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomNoticeListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomPkListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomSeatListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomStatusListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomSystemListener;
import com.zenvidor.hongyan.android.function.voicechat.handler.RoomUserListener;
import com.zenvidor.hongyan.android.function.voicechat.request.FollowRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.SendCommentRequest;
import com.zenvidor.hongyan.android.utils.RoomInfoHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: onResult for room info, setInputPanelVisible for the detail
 * callback, and onHeartBeat for heartbeat updates. onResult, onHeartBeat, updateRoomDetail and the
 * badge event all write roomDetail, so later reads see whichever write came last.
 */
public class ChatRoomDetailFragment extends BaseFragment implements RoomInfoHelper.RoomInfoCallback, RoomDetailCallback, HeartBeatManager.HeartBeatListener {
    /**
     * Captured once when the fragment is constructed. Its uid and level strings are parsed to
     * integers each time a comment's sender JSON is built.
     */
    private final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
    private ChatRoomController chatController;
    private RoomMessageDispatcher messageDispatcher;
    /**
     * Its selected state acts as the switch: refreshRoomInfo selects it when sending is disabled
     * or the screen is off. While it is selected, the input row will not open and sendRoomComment
     * refuses to send.
     */
    private ImageView commentButton; //公屏是否开启
    private ImageView planeButton;
    private EditText commentInput;
    private RelativeLayout inputLayout;
    private RelativeLayout contentLayout;
    private View bottomBar;
    private ImageView adOne;
    private ImageView adTwo;
    private ImageView adThird;
    private RedEnvelopeController giftController;
    private GuideMessageController guideController;
    private ChatBottomBarController bottomController;

    /**
     * Created in initViews with this fragment as its RoomInfoCallback, so its results come back
     * through onResult. It is cancelled in onDestroy.
     */
    private RoomInfoHelper heartBeatHelper;

    private SimpleActionBar titleBar;
    private View titleBarLayout;
    private LinearLayout adLayout;
    private LinearLayout attendButton;
    private TextView attendText;
    private ImageView backIcon;
    private ChatRoomDetailBean roomDetail;
    private ChatRoomPkController roomController;
    private int roomId;
    private boolean floatViewResume;
    private SendCommentRequest sendCommentRequest;
    private FollowRequest followRequest;

    /**
     * Recent window of at most 10 accepted messages, used only by isDuplicateMessage.
     */
    private List<Message> messages;

    /**
     * Holds bottomController and chatController. Each is told true when the input panel opens in
     * showKeyboard and false when setInputPanelVisible(false) closes it.
     */
    private List<PanelVisibilityListener> panelListeners;
    /**
     * Seat position from the arguments, replaced in onResult by ChatRoomManager's position when
     * already connected to this same room.
     */
    private int posNum;
    private RelativeLayout contentView;

    @Override
    public void onAttach(Activity activity) {
        // Registers for bus events so the onEventMainThread handlers below receive them; onDetach
        // unregisters.
        super.onAttach(activity);
        sfApplication.registerBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContext().getString(R.string.in_room_pattern);
        panelListeners = new ArrayList<>();
        // Must be read before initViews, because initViews calls updateAttendButton with this
        // bean's follow state.
        roomDetail = (ChatRoomDetailBean) getArguments().getSerializable("room_detail_bean");
        roomId = roomDetail.getRoom_id();
        posNum = getArguments().getInt("pos_num");
        initViews(view);
        floatViewResume = getArguments().getBoolean("floatview_resume");
        // The controllers are created after the views and before the onResult call below, since
        // onResult calls into every one of them.
        chatController = new ChatRoomController(this, view);
        bottomController = new ChatBottomBarController(this, getActivity(), view);
        roomController = new ChatRoomPkController(this, view, roomId);
        giftController = new RedEnvelopeController(this, view);
        // Initial capacity 10 matches the trim limit used in the ChatRoomMessageEvent handler.
        messages = new ArrayList<>(10);
        // Built for its side effects on the three ad views; no reference is kept.
        new AdBannerController(adOne, adTwo, adThird);

        // Only these two listeners are added, and they are notified in this order.
        panelListeners.add(bottomController);
        panelListeners.add(chatController);

        registerMessageListeners();
        // Paired with removeListener in onDestroy.
        HeartBeatManager.getInstance().addListener(ChatRoomDetailFragment.this);
        // First push of the argument bean into all controllers; later calls come from
        // heartBeatHelper.
        onResult(roomDetail);

        // The guide appears only while the per-room preference flag is false. For example, room
        // 1234 checks the key "chat_room_guide_msg_has_send1234". Guide text goes through the same
        // sendRoomComment checks as typed text.
        if (!sfApplication.getInstance().preferences.getBoolean("chat_room_guide_msg_has_send" + roomId, false)) {
            guideController = new GuideMessageController(this, view);
            guideController.setGuideMessageListener(new GuideMessageController.GuideMessageListener() {
                @Override
                public void onSendMessage(String content) {
                    sendRoomComment(roomId, content);
                }
            });
        }
    }

    /**
     * Each listener receives this fragment so it can reach the controllers and room bean through
     * the public getters. onDestroy clears the dispatcher.
     */
    private void registerMessageListeners() {
        messageDispatcher = new RoomMessageDispatcher();
        messageDispatcher.register(new RoomAudioListener(this));
        messageDispatcher.register(new RoomSeatListener(this));
        messageDispatcher.register(new RoomGiftListener(this));
        messageDispatcher.register(new RoomKickListener(this));
        messageDispatcher.register(new RoomMicListener(this));
        messageDispatcher.register(new RoomAdminListener(this));
        messageDispatcher.register(new RoomNoticeListener(this));
        messageDispatcher.register(new RoomJoinListener(this));
        messageDispatcher.register(new RoomUserListener(this));
        messageDispatcher.register(new RoomLiveListener(this));
        messageDispatcher.register(new RoomPkListener(this));
        messageDispatcher.register(new RoomMvpListener(this));
        messageDispatcher.register(new RoomStatusListener(this));
        messageDispatcher.register(new RoomEmblemListener(this));
        messageDispatcher.register(new RoomSystemListener(this));
        messageDispatcher.register(new RoomBlockListener(this));
        messageDispatcher.register(new RoomChatListener(this));
        messageDispatcher.register(new RoomFamilyListener(this));
        messageDispatcher.register(new RoomGameListener(this));
    }

    private void bindClickListeners() {
        commentButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        planeButton.setOnClickListener(clickListener);
        attendButton.setOnClickListener(clickListener);
    }

    private void bindEditorAction() {
        if (commentInput != null) {
            commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME send action submits the trimmed text, and returning true
                    // consumes it. The input is not cleared here: it is cleared only when the IM
                    // send succeeds.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendRoomComment(roomId, commentInput.getText().toString().trim());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Called from MessageSendCallback.onSuccess after a comment has been delivered.
     */
    private void clearInput() {
        commentInput.getText().clear();
    }

    private void refreshRoomInfo() {
        // Either flag closes the public screen. For example, disablesendmsg 0 with screen_status 1
        // still selects the button.
        commentButton.setSelected(roomDetail.getDisablesendmsg() == 1 || roomDetail.getScreen_status() == 1);
        if (chatController != null) {
            chatController.bindRoomData(roomDetail, floatViewResume);
            bottomController.addMessage(null);
        }
    }

    /**
     * Shared by the comment, content, plane and follow views, and branches on the clicked view's
     * id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_comment:
                    // When the public screen is closed, the tap is ignored and the bottom bar
                    // stays.
                    if (commentButton.isSelected()) {
                        return;
                    }
                    if (guideController != null) {
                        guideController.hide();
                    }
                    // Swaps the bottom bar for the input row and hides the ads.
                    // setInputPanelVisible(false) reverses this and also restores the ad and
                    // content views.
                    bottomBar.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.GONE);
                    showKeyboard();
                    break;
                case R.id.layout_content:
                    // Brings the bottom bar back and hides the IME. The ad layout and contentView
                    // are left as they are, and no panel listener is notified.
                    bottomBar.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    hideKeyboard();
                    break;
                case R.id.btn_plane:
                    // Copies the room number formatted into the in_room string; for example,
                    // roomId 1234 fills the pattern with 1234. A roomId of 0 or less copies
                    // nothing and shows an error toast.
                    final int roomNum = roomId;
                    if (roomNum > 0) {
                        String copyString = String.format(getString(R.string.in_room), roomNum);
                        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("ticket", copyString);
                        manager.setPrimaryClip(clipData);
                        ToastUtils.showToast(getString(R.string.copy_success));
                    } else {
                        ToastUtils.showToast(getString(R.string.room_id_error));
                    }
                    break;
                case R.id.btn_attend:
                    // Toggles the follow state: is_followed 1 sends 0 (unfollow), any other value
                    // sends 1. Passing false keeps the user in the room after success.
                    int status = roomDetail.getIs_followed() == 1 ? 0 : 1;
                    followRoom(roomDetail.getRoom_id(), status, false);
                    break;
            }
        }
    };

    /**
     * Builds the sender JSON for a server-approved comment. The MVP and top flags come from
     * comparing the parsed uid with the room's mvp_user and top_user. A uid or level that does not
     * parse as an integer throws NumberFormatException. The room must have a worn emblem for the
     * family fields.
     */
    private void sendUserInfoMessage(final String comment) {
        boolean isMvp = Integer.valueOf(accountInfo.getUid()) == roomDetail.getmvp_user();
        boolean isTop = Integer.valueOf(accountInfo.getUid()) == roomDetail.gettop_user();
        JSONObject jsonObject = buildUserJson(accountInfo.getRole(), Integer.valueOf(accountInfo.getUid()), accountInfo.getNickname(), isMvp ? 1 : 0, Integer.valueOf(accountInfo.getLevel()), isTop ? 1 : 0, accountInfo.getHeader());
        putFamilyInfo(jsonObject, roomDetail.getWore_emblem().getFamily_id(), roomDetail.getWore_emblem().getFamily_name(), roomDetail.getWore_emblem().getLevel());
        sendMessageToRoom(comment, jsonObject.toString());
    }

    /**
     * Holds the fragment weakly, so a send still pending after the fragment is gone does not keep
     * it in memory.
     */
    private static class MessageSendCallback implements IRongCallback.ISendMessageCallback {
        WeakReference<ChatRoomDetailFragment> fragmentRef;

        public MessageSendCallback(ChatRoomDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onSuccess(Message message) {
            // If the fragment was collected, the sent message is neither shown nor is the input
            // cleared.
            if (fragmentRef.get() != null) {
                ChatRoomDetailFragment chatRoomDetailFragment = fragmentRef.get();
                chatRoomDetailFragment.bottomController.addMessage(message);
                chatRoomDetailFragment.clearInput();
            }
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            // Shown even when the fragment is gone, since it does not touch the fragment.
            ToastUtils.showBottomToast(R.string.send_message_failed);
        }

    }

    /**
     * These argument keys are the ones read back in onViewCreated and onResult.
     */
    public static ChatRoomDetailFragment newInstance(ChatRoomDetailBean roomDetail, boolean isResume, int posNum) {
        ChatRoomDetailFragment fragment = new ChatRoomDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("room_detail_bean", roomDetail);
        args.putBoolean("floatview_resume", isResume);
        args.putInt("pos_num", posNum);
        fragment.setArguments(args);
        return fragment;
    }

    public void pauseChat() {
        // Dismisses any open user info card without releasing the controller.
        if (chatController != null) {
            chatController.dismissInfoCard();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down what onViewCreated and initViews created. roomController is nulled, so
        // getRoomController returns null afterwards.
        if (chatController != null) {
            chatController.release();
        }
        if (heartBeatHelper != null) {
            heartBeatHelper.cancel();
        }
        if (messageDispatcher != null) {
            messageDispatcher.clear();
        }
        if (giftController != null) {
            giftController.release();
        }
        if (bottomController != null) {
            bottomController.release();
        }
        if (roomController != null) {
            roomController.cancelBurstAnim();
            roomController.release();
            roomController = null;
        }
        HeartBeatManager.getInstance().removeListener(ChatRoomDetailFragment.this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sfApplication.unregisterBus(this);
    }

    public ChatRoomController getChatController() {
        return chatController;
    }

    public ImageView getCommentButton() {
        return commentButton;
    }

    public void onEventMainThread(BadgeWearEvent event) {
        // Updates both the bottom bar and the bean, so later comments carry the new family id,
        // name and level.
        bottomController.setEmblem(event.getNewBadge());
        roomDetail.setWore_emblem(event.getNewBadge());
    }

    public ChatBottomBarController getBottomController() {
        return bottomController;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public ChatRoomDetailBean getRoomDetail() {
        return roomDetail;
    }

    public ChatRoomPkController getRoomController() {
        return roomController;
    }

    public void onEventMainThread(RoomRefreshEvent event) {
        // A room refresh closes the IME, but the input row itself is left open.
        hideKeyboard();
    }

    public void onEventMainThread(MessageUpdateEvent event) {
        if (chatController != null) {
            chatController.updateMsgNum(event.getValue());
        }
    }

    public void onEventMainThread(RoomPanelEvent event) {
        // Calls into chatController without a null check, so this event must not arrive before
        // onViewCreated.
        chatController.sendGift(false);
    }

    public void onEventMainThread(ChatRoomMessageEvent event) {
        io.rong.imlib.model.Message message = event.getMessage();
        // Accepts messages whose target id is this room's number as a string, and every private
        // conversation message whatever its target.
        if (message.getTargetId().equals(Integer.toString(roomId)) || message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // Drops a message whose send time matches one in the recent window.
            if (isDuplicateMessage(message)) {
                return;
            }
            messages.add(message);
            // Keeps the newest 10. For example, when the 11th message is added, the message at
            // index 0 is removed before dispatch.
            while (messages.size() > 10) {
                messages.remove(0);
            }
            messageDispatcher.dispatch(message);
        }

    }

    /**
     * Only starts a red envelope. It does so when the user's activity status is 0 and the end
     * time, in seconds, is not before the server time in milliseconds. For example, end_time 1000
     * becomes 1000000 ms, which is at least a server_time of 999500, so it starts.
     */
    private void sendHeartBeat(int start_time, int end_time, int id, String title, String cover, int status, long server_time, int room_id, String room_name) {
        if (status == 0 && end_time * 1000L >= server_time) {
            giftController.startRedEnvelope(start_time, end_time, title, room_name, room_id, id, cover);
        }
    }

    public void updateRoomDetail(ChatRoomDetailBean roomDetail) {
        // Stores the bean here and in ChatRoomManager, but refreshes no view or controller;
        // onResult does that.
        this.roomDetail = roomDetail;
        ChatRoomManager.getInstance().setRoomDetail(roomDetail);
    }

    @Override
    public void onResult(ChatRoomDetailBean room) {
        // Re-reads the arguments on every call, then overrides them when ChatRoomManager is
        // already connected to this room. In that case it resumes at the manager's seat with
        // floatViewResume true; otherwise floatViewResume is false. The seat is set before
        // refreshRoomInfo binds the room data.
        roomDetail = room;
        roomId = room.getRoom_id();
        posNum = getArguments().getInt("pos_num");
        floatViewResume = getArguments().getBoolean("floatview_resume");
        if (ChatRoomManager.getInstance().isConnected() && room.getRoom_id() == ChatRoomManager.getInstance().getRoomDetail().getRoom_id()) {
            posNum = ChatRoomManager.getInstance().getPosition();
            floatViewResume = true;
        } else {
            floatViewResume = false;
        }
        // The manager gets the new bean before the controllers read it.
        ChatRoomManager.getInstance().setRoomDetail(roomDetail);
        chatController.setCurrentMicro(posNum);
        refreshRoomInfo();
        roomController.onResult(room);
        chatController.onResult(room);
        chatController.updateMsgNum(sfApplication.processCount);
        giftController.onResult(room);
        bottomController.setEmblem(room.getWore_emblem());
        sendHeartBeat(roomDetail.getAct_start_time(), roomDetail.getAct_end_time(), roomDetail.getAct_id(), roomDetail.getAct_owner_nickname(),
                roomDetail.getAct_owner_avatar(), roomDetail.getUser_act_status(), roomDetail.getServer_time(), roomDetail.getRoom_id(), roomDetail.getRoom_name());
    }

    private void updateAttendButton(int isAttended) {
        // Only 1 counts as followed and dims the label to 40% alpha; any other value shows the
        // follow text at full alpha.
        if (isAttended == 1) {
            attendText.setText(context.getString(R.string.title_attented));
            attendText.setAlpha(0.4f);
        } else {
            attendText.setText(context.getString(R.string.title_attent));
            attendText.setAlpha(1.0f);
        }
    }

    private void initViews(View view) {
        titleBarLayout = view.findViewById(R.id.rl_title_bar);
        titleBar = (SimpleActionBar) view.findViewById(R.id.title_bar);
        titleBar.setTitle(null);
        titleBar.addMenuItem(R.drawable.btn_im_more__selector, R.id.menu_more);
        titleBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatController != null) {
                    chatController.showSharePanel();
                }
            }
        });
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatRoomActivity) getActivity()).onBackRequested(true);
            }
        });
        // mutate() gives this background its own state, so setting alpha to 0 does not change
        // other views sharing the drawable.
        titleBar.getBackground().mutate().setAlpha(0);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        inputLayout = (RelativeLayout) view.findViewById(R.id.ll_input_text);
        commentButton = (ImageView) view.findViewById(R.id.btn_comment);
        contentLayout = (RelativeLayout) view.findViewById(R.id.layout_content);
        bottomBar = view.findViewById(R.id.ly_bottombar);
        planeButton = (ImageView) bottomBar.findViewById(R.id.btn_plane);
        heartBeatHelper = new RoomInfoHelper(getActivity(), this);

        adOne = (ImageView) view.findViewById(R.id.iv_ad_one);
        adTwo = (ImageView) view.findViewById(R.id.iv_ad_two);
        adThird = (ImageView) view.findViewById(R.id.iv_ad_third);
        adLayout = (LinearLayout) view.findViewById(R.id.ll_advert);

        contentView = (RelativeLayout) view.findViewById(R.id.ll_content);

        attendButton = (LinearLayout) view.findViewById(R.id.btn_attend);
        attendText = (TextView) view.findViewById(R.id.tv_attend);
        backIcon = (ImageView) view.findViewById(R.id.back_icon);
        backIcon.setImageResource(R.drawable.top_back_white);
        // Relies on roomDetail, which onViewCreated assigns before calling initViews.
        updateAttendButton(roomDetail.getIs_followed());
        bindClickListeners();
        bindEditorAction();
    }

    /**
     * Implemented by controllers that react when the comment input panel opens or closes.
     */
    public interface PanelVisibilityListener {
        void onPanelVisibilityChanged(boolean isVisible);
    }

    /**
     * Uses the application context for the IME service. It focuses the input before showSoftInput,
     * hides contentView and tells the panel listeners the panel is open. If the activity is
     * finishing, nothing happens.
     */
    private void showKeyboard() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Context context = sfApplication.getInstance().getApplicationContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                commentInput.requestFocus();
                imm.showSoftInput(commentInput, 0);
                contentView.setVisibility(View.GONE);
                for (int i = 0; i < panelListeners.size(); i++) {
                    panelListeners.get(i).onPanelVisibilityChanged(true);
                }
            }
        }
    }

    /**
     * Only hides the IME and clears focus. Restoring the bottom bar, ads and content is left to
     * the callers or to setInputPanelVisible(false).
     */
    public void hideKeyboard() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Context context = sfApplication.getInstance().getApplicationContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                commentInput.clearFocus();
            }
        }
    }

    /**
     * Sends a text message to the room's chat room conversation, addressed by the room number as a
     * string, with the sender JSON as extra. If RongIM has no instance, nothing is sent and no
     * error is shown.
     */
    private void sendMessageToRoom(String content, String extra) {
        io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
        message.setSenderUserId(AccountManager.getInstance().getAccountInfo().getUid());
        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setExtra(extra);
        message.setContent(textMessage);
        message.setTargetId(Integer.toString(roomId));
        message.setConversationType(Conversation.ConversationType.CHATROOM);
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().sendMessage(message, null, null, new MessageSendCallback(this));
        }
    }

    //方便的建立用户信息json
    private JSONObject buildUserJson(int role, int uid, String name, int mvpType, int level, int topboard, String header) {
        // Keys of the sender profile JSON. A JSONException is only logged, so a failed put still
        // returns the partly filled object, and that object is sent.
        String ROLE_CODE = "role";
        String UID_CODE = "uid";
        String NICKNAME_CODE = "nickname";
        String MVP_CODE = "MVP";
        String LEVEL_CODE = "level";
        String TOP_BOARD_CODE = "topboard";
        String IMG_URL_CODE = "avatar";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(UID_CODE, uid);
            jsonObject.put(ROLE_CODE, role);
            jsonObject.put(NICKNAME_CODE, name);
            jsonObject.put(MVP_CODE, mvpType);
            jsonObject.put(LEVEL_CODE, level);
            jsonObject.put(TOP_BOARD_CODE, topboard);
            jsonObject.put(IMG_URL_CODE, header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Adds the three family keys into the same object that buildUserJson returned.
     */
    private void putFamilyInfo(JSONObject jsonObject, int id, String name, int level) {
        try {
            jsonObject.put("familyId", id);
            jsonObject.put("familyName", name);
            jsonObject.put("familyLevel", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RedEnvelopeController getGiftController() {
        return giftController;
    }

    /**
     * A matching sent time alone counts as a duplicate, even if the content differs. The check
     * scans at most the 10 kept messages.
     */
    private boolean isDuplicateMessage(io.rong.imlib.model.Message message) {
        if (messages.size() == 0) {
            return false;
        }
        for (io.rong.imlib.model.Message oldMsg : messages) {
            if (message.getSentTime() == oldMsg.getSentTime()) {
                return true;
            }
        }
        return false;
    }

    private void sendRoomComment(int roomId, final String content) {
        // Rejects empty text and a closed public screen with toasts before any network call. Only
        // a successful server request leads to the IM send in sendUserInfoMessage.
        if (TextUtils.isEmpty(content) || content.length() <= 0) {
            ToastUtils.showToast(R.string.tips_send_msg_comment);
            return;
        }
        if (commentButton.isSelected()) {
            ToastUtils.showToast(R.string.msg_tips_room_public_screen_off);
            return;
        }
        sendCommentRequest = new SendCommentRequest(roomId, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onError(ErrorCollector errorCollector) {
                ToastUtils.showToast(errorCollector.getMessage());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                sendUserInfoMessage(content);
            }
        });
        // Each call builds a new request, so this guard applies only to that fresh object.
        if (!sendCommentRequest.isRequested()) {
            sendCommentRequest.put();
        }
    }

    public void sendLocalComment(final String comment) {
        // Skips the server request, which sendRoomComment makes, and sends directly. The MVP flag
        // is compared against mvp_beauty rather than mvp_user, topboard is always 0, and the text
        // is trimmed.
        boolean isMvp = Integer.valueOf(accountInfo.getUid()) == roomDetail.getMvp_beauty();
        JSONObject jsonObject = buildUserJson(accountInfo.getRole(), Integer.valueOf(accountInfo.getUid()), accountInfo.getNickname(), isMvp ? 1 : 0, Integer.valueOf(accountInfo.getLevel()), 0, accountInfo.getHeader());
        putFamilyInfo(jsonObject, roomDetail.getWore_emblem().getFamily_id(), roomDetail.getWore_emblem().getFamily_name(), roomDetail.getWore_emblem().getLevel());
        sendMessageToRoom(comment.trim(), jsonObject.toString());
    }

    @Override
    public void setInputPanelVisible(boolean visible) {
        // Only hiding does anything: it restores the bottom bar, ads and content view, then
        // notifies the panel listeners with false. A call with true is ignored.
        if (!visible) {
            inputLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            for (int i = 0; i < panelListeners.size(); i++) {
                panelListeners.get(i).onPanelVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onHeartBeat(RoomHeartBeatBean heartBeat) {
        // Keeps the worn emblem current, so the next comment's family fields match the heartbeat.
        roomDetail.setWore_emblem(heartBeat.getWore_emblem());
    }

    public void followRoom(int room_id, final int follow, final boolean isActivitybackPressed) {
        // On success, the toast text, bean and button follow the requested state. On error, only a
        // toast is shown and the button keeps its old state.
        followRequest = new FollowRequest(room_id, follow, new SafeResponseCallback<JSONObject>(getActivity()) {
            @Override
            public void handleError(ErrorCollector errorCollector) {
                ToastUtils.showToast(errorCollector.getMessage());
            }

            @Override
            public void handleSuccess(JSONObject json) {
                if (follow == 1) {
                    ToastUtils.showToast(R.string.attention_success);
                } else {
                    ToastUtils.showToast(R.string.msg_remove_attention);
                }
                roomDetail.setIs_followed(follow);
                updateAttendButton(follow);
                // When the follow was triggered while leaving, success continues the back
                // navigation with false.
                if (isActivitybackPressed) {
                    ((ChatRoomActivity) getActivity()).onBackRequested(false);
                }
            }
        });
        if (!followRequest.isRequested()) {
            followRequest.put();
        }
    }
}

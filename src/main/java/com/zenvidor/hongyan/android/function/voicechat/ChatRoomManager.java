/*
 * Keeps one shared record of the voice room the user is in and routes incoming IM messages to the
 * event bus. A room counts as joined once setRoomDetail stores its details, and
 * setConnected(false) then leaves the Rong chat room by the stored room id. Mic-seat events update
 * the user's seat number, while gift and heartbeat callbacks patch the stored room details in
 * place. enterRoom joins a Rong room and reports success through the single CompleteListener.
 * Every room update, and message routing, is skipped while no room detail is set.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.MessageHolder;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.event.ChatMessageEvent;
import com.zenvidor.hongyan.android.function.voicechat.event.ChatRoomMessageEvent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

//持有当前语音房间信息，并分发收到的房间消息
public class ChatRoomManager implements HeartBeatManager.HeartBeatListener {

    public static final String TAG = "b";

    /**
     * Created lazily on the first getInstance call and then kept, so all callers share one room
     * state.
     */
    private static ChatRoomManager instance;

    public static ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    private ChatRoomDetailBean roomDetail;  //房间信息

    /**
     * Mic seat number held by the current user; hasPosition treats -1 as no seat, so a real seat
     * number can never be -1.
     */
    private int position = -1;    //未设置时为-1

    private boolean connected;   //是否已加入房间，置为false时退出聊天室

    private boolean visible;    //当前语音房间是否可见

    public ChatRoomDetailBean getRoomDetail() {
        return roomDetail;
    }

    public int getPosition() {
        return position;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasPosition() {
        return position != -1;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Leaves the Rong chat room whose id is the stored room id turned into a string. It does
     * nothing when Rong has no instance or no room is stored, and the result is only logged.
     * roomDetail is kept, so getRoomDetail still returns the old room afterwards.
     */
    public void quitChatRoom2() {
        if (RongIM.getInstance() != null) {
            if (roomDetail != null) {
                RongIM.getInstance().quitChatRoom("" + roomDetail.getRoom_id(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.log(TAG, "RongIM quitRoom failure,err:" + errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.log(TAG, "RongIM quitRoom Success");
                    }
                });
            }
        }
    }

    /**
     * Storing a room also marks it joined; a null argument still sets connected to true.
     */
    public void setRoomDetail(ChatRoomDetailBean roomDetailBean) {
        this.roomDetail = roomDetailBean;
        setConnected(true);
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Posts a message only when a room is stored and the message either targets that room (room_id
     * 1024 matches target id "1024") or is any private conversation; other messages are dropped.
     * If ChatRoomActivity is in the activity stack the message goes out as a ChatRoomMessageEvent,
     * otherwise as a ChatMessageEvent.
     */
    public void onMessageReceived(MessageHolder holder) {
        if (roomDetail==null) {
            return;
        }
        Message message = holder.getMessage();
        if (message.getTargetId().equals(Integer.toString(roomDetail.getRoom_id()))
                || message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            if (ActivityStack.getInstance().contains(ChatRoomActivity.class.getName())) {
                sfApplication.postEvent(new ChatRoomMessageEvent(message));
            } else {
                sfApplication.postEvent(new ChatMessageEvent(message));
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;

    }

    /**
     * Only setting false has a side effect: it leaves the Rong room at once, while true just sets
     * the flag.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            quitChatRoom2();    //当前用户离开房间
        }
    }

    private CompleteListener completeListener;

    public interface CompleteListener {
        void onComplete();
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Joins the Rong chat room of roomId and tells the complete listener once joined.
     * joinRoomSuccess true means the chat room was already joined, so nothing is sent.
     */
    public void enterRoom(int roomId, boolean joinRoomSuccess) {
        if (joinRoomSuccess || RongIM.getInstance() == null) {
            return;
        }
        // The complete listener fires only on success and is read when the callback runs, so a
        // listener set after this call still receives it; on failure only a log line is written.
        RongIM.getInstance().joinChatRoom("" + roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Logger.log(TAG, "RongIM joinRoom Success");
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.log(TAG, "RongIM joinRoom failure,err:" + errorCode);
            }
        });
    }

    public void setAnnouncement(String announcement) {
        if (roomDetail != null) {
            roomDetail.setAnnouncement(announcement);
        }
    }

    public void onMicroJoined(int roomId, int microNum) {
        if (roomDetail != null && roomDetail.getRoom_id() == roomId) {
            setPosition(microNum);
        }
    }

    public void onMicroLeft(int roomId, MicroPosBean bean) {
        // The seat is cleared only when the seat that was left is the one this user holds, so
        // another user leaving seat 3 while this user sits on seat 5 changes nothing.
        if (roomDetail != null && roomDetail.getRoom_id() == roomId && bean.getNum() == position) {
            setPosition(-1);
        }
    }

    /**
     * A gift sent in the room adds its value to the room's score until the next heartbeat.
     */
    public void onGiftSent(GiftBean gift) {
        if (roomDetail != null) {
            // Example: a gift worth 10 gold sent with count 3 adds 30 to the score.
            roomDetail.setScore(roomDetail.getScore() + gift.getGold() * gift.getCount());
        }
    }

    @Override
    public void onHeartBeat(RoomHeartBeatBean result) {
        // Copies the heartbeat's top user, MVP, family data and worn emblem over the stored room;
        // the server time arrives in seconds and is stored in milliseconds, so 5 becomes 5000.
        if (roomDetail != null) {
            roomDetail.settop_user(result.getTop_user());
            roomDetail.setMvp_user(result.getmvp_user());
            roomDetail.setFamily_id(result.getFamily_id());
            roomDetail.setFamily_name(result.getFamily_name());
            roomDetail.setFamily_member_count(result.getFamily_member_count());
            //佩戴的徽章
            roomDetail.setWore_emblem(result.getWore_emblem());
            //update the server time
            roomDetail.setServer_time(result.getServer_time() * 1000L);
        }
    }

}

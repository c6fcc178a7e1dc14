/*
 * Reacts to a user leaving a seat. If that user is the logged-in account, the chat controller's
 * current seat is set to -1. For any user, the room is then polled with a heartbeat for the open
 * room's ID.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.LeaveMicroMessage;

import io.rong.imlib.model.Message;

/**
 * Users leaving their seat on their own: the own seat is dropped and the seats are polled again.
 */
public class RoomLiveListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomLiveListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof LeaveMicroMessage) {
            LeaveMicroMessage leave = (LeaveMicroMessage) message.getContent();
            // Uses the same text comparison as RoomKickListener: the int ID, turned into a string,
            // must equal the account UID.
            if (isMe(leave.getUserID())) {
                fragment.getChatController().setCurrentMicro(-1);
            }
            // Runs for every leave message, not only for the own one.
            fragment.getChatController().sendHeartbeat(fragment.getRoomDetail().getRoom_id());
        }
    }

    private boolean isMe(int userID) {
        return String.valueOf(userID).equals(fragment.getAccountInfo().getUid());
    }
}

/*
 * Applies a manager's posting ban or unban to the logged-in account only. The flag is saved in the
 * room detail and the comment button's selected state is recomputed; messages about other users
 * are ignored.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.ForbideSendMsgMessage;

import io.rong.imlib.model.Message;

/**
 * The own right to post on the public screen, switched by a manager.
 */
public class RoomUserListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomUserListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof ForbideSendMsgMessage) {
            ForbideSendMsgMessage forbid = (ForbideSendMsgMessage) message.getContent();
            if (isMe(forbid.getUserID())) {
                // The flag is stored so that RoomStatusListener, which reads getDisablesendmsg,
                // keeps the button selected on a later screen switch.
                fragment.getRoomDetail().setDisablesendmsg(forbid.getForbidden());
                // The button is selected if the user is banned or screen_status is 1; e.g.
                // forbidden 0 with screen_status 1 still leaves it selected.
                fragment.getCommentButton().setSelected(forbid.getForbidden() == 1 || fragment.getRoomDetail().getScreen_status() == 1);
            }
        }
    }

    private boolean isMe(int userID) {
        return String.valueOf(userID).equals(fragment.getAccountInfo().getUid());
    }
}

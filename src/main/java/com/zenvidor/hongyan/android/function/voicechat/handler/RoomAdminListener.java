/*
 * Turns a manager change into a system line on the public screen. The text comes from a string
 * resource filled with the changed user's nickname. The line is appended to the shared
 * RoomMessageController list, and then the bottom controller is called so the screen follows.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomCommonBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.RoomMessageController;
import com.zenvidor.hongyan.android.function.voicechat.message.ManagerChange;

import io.rong.imlib.model.Message;

/**
 * Room manager changes, shown as a line on the public screen.
 */
public class RoomAdminListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomAdminListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof ManagerChange) {
            ManagerChange change = (ManagerChange) message.getContent();
            // An isManager of 1 picks the "set" text; any other value, 0 included, picks the
            // "unset" text.
            String line = fragment.getString(change.getIsManager() == 1 ? R.string.room_msg_manager_set : R.string.room_msg_manager_unset,
                    change.getNickName());
            // addMessage appends directly, without the trimming to MAX_MESSAGES that handleMessage
            // applies.
            RoomMessageController.getInstance().addMessage(new RoomCommonBean(line, RoomCommonBean.TYPE_SYSMSG));
            // The line is already in the shared list, so null is passed here in place of a
            // Message.
            fragment.getBottomController().addMessage(null);
        }
    }
}

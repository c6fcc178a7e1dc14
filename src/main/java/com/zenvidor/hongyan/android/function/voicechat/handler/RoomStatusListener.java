package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.PublicChannelSwitchMessage;

import io.rong.imlib.model.Message;

/**
 * The public screen switched on or off for the whole room.
 */
public class RoomStatusListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomStatusListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof PublicChannelSwitchMessage) {
            boolean screenOn = ((PublicChannelSwitchMessage) message.getContent()).getScreenOn() == 1;
            // An open screen is screen_status 0, as the heartbeat reports it.
            fragment.getChatController().setScreenStatus(screenOn);
            fragment.getCommentButton().setSelected(!screenOn || fragment.getRoomDetail().getDisablesendmsg() == 1);
        }
    }
}

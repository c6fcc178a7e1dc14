/*
 * Routes red envelope messages to the gift controller. A prepare message whose room ID equals the
 * open room's ID starts the countdown with all its fields, and one for any other room goes whole
 * to onPrepareMessage. An end message cancels the countdown and hides the counter.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopePrepareMessage;

import io.rong.imlib.model.Message;

/**
 * The red envelope game: an envelope of this room starts its countdown, one of another room is announced, an ended one is put away.
 */
public class RoomGameListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomGameListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof RedEnvelopePrepareMessage) {
            RedEnvelopePrepareMessage prepare = (RedEnvelopePrepareMessage) message.getContent();
            // Example: with open room 1024, a prepare for 1024 starts the countdown here, while a
            // prepare for 2048 takes the else branch.
            if (prepare.getRoomID() == fragment.getRoomDetail().getRoom_id()) {
                fragment.getGiftController().startRedEnvelope(prepare.getStartTime(), prepare.getEndTime(), prepare.getGiverName(),
                        prepare.getRoomName(), prepare.getRoomID(), prepare.getRedEnvelopeID(), prepare.getHeader());
            } else {
                fragment.getGiftController().onPrepareMessage(prepare);
            }
        } else if (message.getContent() instanceof RedEnvelopEndMessage) {
            // The end message's content is never read, so any end message cancels the countdown
            // and then hides the counter, in that order.
            fragment.getGiftController().cancelCountdown();
            fragment.getGiftController().hideCounter();
        }
    }
}

/*
 * Handles kick and lock-out messages alike. The user ID is taken from whichever of the two types
 * arrived, and the whole message goes to the chat controller's onMessageReceived. If that ID is
 * the logged-in account's, a toast is shown and the hosting activity is finished.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.KickOffUserMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PadLockMessage;

import io.rong.imlib.model.Message;

/**
 * Users kicked or locked out: their seat is freed, and the own room screen closes, which leaves the room.
 */
public class RoomKickListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomKickListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        // Any other content type returns before the chat controller is called.
        int userID;
        if (message.getContent() instanceof KickOffUserMessage) {
            userID = ((KickOffUserMessage) message.getContent()).getUserID();
        } else if (message.getContent() instanceof PadLockMessage) {
            userID = ((PadLockMessage) message.getContent()).getUserID();
        } else {
            return;
        }
        // The seat update runs for every affected user, the own account included, before the
        // activity may finish.
        fragment.getChatController().onMessageReceived(message);
        // A detached fragment has no activity; then neither the toast nor finish happens.
        if (isMe(userID) && fragment.getActivity() != null) {
            ToastUtils.showToast(R.string.chat_room_kicked);
            fragment.getActivity().finish();
        }
    }

    private boolean isMe(int userID) {
        // The int ID is compared as text with the account's string UID; e.g. 501 matches "501" but
        // not "0501".
        return String.valueOf(userID).equals(fragment.getAccountInfo().getUid());
    }
}

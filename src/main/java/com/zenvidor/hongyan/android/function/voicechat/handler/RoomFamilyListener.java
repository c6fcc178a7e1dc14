/*
 * Announces a family badge upgrade on the public screen. The family name and new level fill a
 * string resource, and the line joins the shared RoomMessageController list as a system line. The
 * bottom controller is then called so the screen follows. The same message also reaches
 * RoomEmblemListener, which updates the worn badge.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomCommonBean;
import com.zenvidor.hongyan.android.function.voicechat.controller.RoomMessageController;
import com.zenvidor.hongyan.android.function.voicechat.message.FamilyBadgeUpgradeMessage;

import io.rong.imlib.model.Message;

/**
 * A family badge upgrade, announced as a line on the public screen.
 */
public class RoomFamilyListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomFamilyListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof FamilyBadgeUpgradeMessage) {
            FamilyBadgeUpgradeMessage upgrade = (FamilyBadgeUpgradeMessage) message.getContent();
            // Unlike RoomEmblemListener, no family check is made here: every upgrade message gets
            // a line.
            String line = fragment.getString(R.string.room_msg_family_upgrade, upgrade.getFamilyName(), upgrade.getLevel());
            RoomMessageController.getInstance().addMessage(new RoomCommonBean(line, RoomCommonBean.TYPE_SYSMSG));
            // Null is passed because the line was already added to the shared list above.
            fragment.getBottomController().addMessage(null);
        }
    }
}

/*
 * Raises the level of the family badge worn in the room when an upgrade names the same family,
 * then pushes the changed badge to the bottom controller. RoomFamilyListener reacts to the same
 * message type with a screen line, so one upgrade triggers both.
 */
package com.zenvidor.hongyan.android.function.voicechat.handler;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.message.FamilyBadgeUpgradeMessage;

import io.rong.imlib.model.Message;

/**
 * A family badge upgrade: the badge worn in the room follows its new level.
 */
public class RoomEmblemListener implements RoomMessageDispatcher.Listener {
    private final ChatRoomDetailFragment fragment;

    public RoomEmblemListener(ChatRoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message message) {
        if (message.getContent() instanceof FamilyBadgeUpgradeMessage) {
            FamilyBadgeUpgradeMessage upgrade = (FamilyBadgeUpgradeMessage) message.getContent();
            // With no worn badge, or one of another family, nothing changes; e.g. worn family 7 at
            // level 2 and an upgrade of family 7 to 3 gives level 3, while one for family 8 is
            // ignored.
            if (fragment.getRoomDetail().getWore_emblem() != null
                    && fragment.getRoomDetail().getWore_emblem().getFamily_id() == upgrade.getFamilyID()) {
                // The level is changed on the room detail's own badge object, which is the one
                // then handed to setEmblem.
                fragment.getRoomDetail().getWore_emblem().setLevel(upgrade.getLevel());
                fragment.getBottomController().setEmblem(fragment.getRoomDetail().getWore_emblem());
            }
        }
    }
}

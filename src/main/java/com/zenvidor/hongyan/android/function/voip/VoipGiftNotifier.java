package com.zenvidor.hongyan.android.function.voip;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Tells the other side of a 1v1 call about a gift sent to it: a VoipGiftMessage over IM, which its
 * call page animates.
 */
public class VoipGiftNotifier {

    /**
     * gift.getCount() is the combo count; gift_array the quantity one send gives.
     */
    public static void notifyGift(String targetUid, GiftBean gift) {
        if (TextUtils.isEmpty(targetUid) || gift == null) {
            return;
        }
        AccountInfo self = AccountManager.getInstance().getAccountInfo();
        int level = !TextUtils.isEmpty(self.getLevel()) && TextUtils.isDigitsOnly(self.getLevel())
                ? Integer.parseInt(self.getLevel()) : 0;
        VoipGiftMessage message = new VoipGiftMessage(Integer.parseInt(self.getUid()), self.getNickname(),
                self.getHeader(), level, self.getSvip() == 1, gift.getId(), gift.getLargeGiftImage(),
                gift.getGift_array(), Math.max(gift.getCount(), 1));
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetUid, message, null, null, null, null);
    }
}

/*
 * Shows each room gift as a banner in one of two FrameLayout channels, treating a channel as busy
 * while it has child views. A free channel is used first. When both hold a banner, the channel at
 * nextReplaced is cleared and the index moves on. Each banner slides in from the left and removes
 * itself after SHOW_MILLIS through a runnable posted on the banner.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.message.ChatRoomGiftMessage;
import com.zenvidor.hongyan.android.utils.image.ImageHelper;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Slides a banner for each gift sent in the room into one of two channels. A banner stays for
 * SHOW_MILLIS; when both channels are busy the older banner is replaced.
 */
public class ChatRoomSendGiftAnimationController {
    private static final long SHOW_MILLIS = 3000;
    private final FrameLayout[] channels;
    /**
     * Index of the channel to clear when none is free. It advances only on a replacement, so it
     * alternates 0, 1, 0 across successive busy cases.
     */
    private int nextReplaced = 0;

    public ChatRoomSendGiftAnimationController(FrameLayout channel1, FrameLayout channel2) {
        channels = new FrameLayout[]{channel1, channel2};
    }

    public void show(ChatRoomGiftMessage gift) {
        FrameLayout channel = null;
        for (FrameLayout c : channels) {
            // A channel counts as free once it has no child views, which holds again after its
            // banner's timed removal has run.
            if (c.getChildCount() == 0) {
                channel = c;
                break;
            }
        }
        if (channel == null) {
            channel = channels[nextReplaced];
            // With both channels busy and nextReplaced at 0, channel 0 is cleared and nextReplaced
            // becomes 1, so the next busy case clears channel 1.
            nextReplaced = (nextReplaced + 1) % channels.length;
            channel.removeAllViews();
        }
        final FrameLayout target = channel;
        final View banner = LayoutInflater.from(target.getContext()).inflate(R.layout.item_room_gift_banner, target, false);
        ImageHelper.getInstance().displayImage(gift.getHeader(), (CircleImageView) banner.findViewById(R.id.iv_gift_sender));
        ((TextView) banner.findViewById(R.id.tv_gift_sender)).setText(gift.getNickName());
        ((TextView) banner.findViewById(R.id.tv_gift_desc)).setText(target.getContext().getString(R.string.room_gift_banner,
                gift.getTargetNickName(), gift.getGiftName()));
        ((TextView) banner.findViewById(R.id.tv_gift_count)).setText("x" + gift.getGiftNum());
        target.addView(banner);
        // Starts one parent width to the left and ends in place, with no vertical motion, over the
        // 300 ms set on the next line.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(300);
        banner.startAnimation(slideIn);
        // The runnable removes only this banner. When an earlier banner's timer fires after a
        // replacement, it does not take down the banner that replaced it.
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.removeView(banner);
            }
        }, SHOW_MILLIS);
    }
}

package com.zenvidor.hongyan.android.function.gift;

import android.content.Context;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.rong.imlib.model.Message;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Plays a gift's full-screen SVGA animation in one SVGAImageView; a newer gift replaces the one
 * playing.
 */
public class GiftAnimationController {
    private final Context context;
    private final SVGAImageView svgaView;

    public GiftAnimationController(Context context, SVGAImageView svgaView) {
        this.context = context;
        this.svgaView = svgaView;
    }

    /**
     * Plays the animation of the gift a VoipGiftMessage names, when the catalog has one.
     */
    public void play(Message message) {
        if (message == null || !(message.getContent() instanceof VoipGiftMessage)) {
            return;
        }
        GiftBean gift = GiftManager.getInstance().getGift(((VoipGiftMessage) message.getContent()).getGift_id());
        if (gift != null) {
            play(gift.getSvg());
        }
    }

    /**
     * Plays the SVGA file at svgUrl; an empty url does nothing.
     */
    public void play(String svgUrl) {
        if (TextUtils.isEmpty(svgUrl) || svgaView == null) {
            return;
        }
        try {
            SVGAParser.h_3.b().b(new URL(svgUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void a(SVGAVideoEntity videoItem) {
                    svgaView.setImageDrawable(new SVGADrawable(videoItem));
                    svgaView.b();
                }

                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fills up to three image slots with adverts fetched once, from the constructor, through an
 * AdConstants request. The slots are hidden before the request is posted. A successful response
 * with an advert list goes to showAdverts, which reveals one slot per advert in order and sets its
 * tap action; an error or an empty response leaves every slot hidden.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.function.common.AdConstants;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.image.ImageHelper;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

/**
 * Loads the room's adverts into its three ad slots; slots without an advert stay hidden. A tap
 * opens a web advert (action 2) or joins the advertised room (action 6).
 */
public class AdBannerController {
    private final ImageView[] slots;

    public AdBannerController(ImageView adOne, ImageView adTwo, ImageView adThird) {
        slots = new ImageView[]{adOne, adTwo, adThird};
        for (ImageView slot : slots) {
            slot.setVisibility(View.GONE);
        }
        AdConstants request = new AdConstants(AdConstants.POSITION_ID, new SecureRequest.ResponseListener<AdvertBean>() {
            @Override
            public void onSuccess(AdvertBean response) {
                if (response != null && response.getAdvert() != null) {
                    showAdverts(response.getAdvert());
                }
            }

            @Override
            public void onError(ErrorCollector error) {
            }
        });
        request.post();
    }

    private void showAdverts(List<AdvertBean.Advert> adverts) {
        // Stops at whichever runs out first. Five adverts fill the three slots and the last two
        // are dropped; two adverts fill slots 0 and 1 and leave slot 2 hidden.
        for (int i = 0; i < slots.length && i < adverts.size(); i++) {
            final AdvertBean.Advert advert = adverts.get(i);
            final ImageView slot = slots[i];
            slot.setVisibility(View.VISIBLE);
            ImageHelper.getInstance().displayImage(advert.getSrc(), slot);
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Any other action type does nothing on a tap, and so does a chat-room advert
                    // that has no ext.
                    if (advert.getAction() == AdvertBean.ACTION_TYPE_ACTIVITY) {
                        WebviewActivity.openUrl(context, advert.getActionUrl());
                    } else if (advert.getAction() == AdvertBean.ACTION_TYPE_CHAT_ROOM && advert.getExt() != null) {
                        // The room id arrives as a string and must be a decimal integer, because
                        // Integer.parseInt throws NumberFormatException on anything else.
                        VoiceChatHelper.joinRoom(context, Integer.parseInt(advert.getExt().getRoom_id()));
                    }
                }
            });
        }
    }
}

/*
 * Sends one queued gift. setPendingGift supplies the gift, count, scene, receiver and related id,
 * and buildParams turns them into form values. On success, parseData ignores the reply and returns
 * the queued gift's GiftBean. The sender can be pointed at another pending gift, but only the one
 * set when buildParams runs is sent.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送出一个排队中的礼物；成功时回调这个礼物
 */
public class GiftSender extends SecureRequest<GiftBean> {

    private SendGiftActivity.PendingGift pendingGift;

    public GiftSender(ResponseListener<GiftBean> listener) {
        super(ApiUrls.apiUrl("sendgift"), listener);
    }

    /**
     * Must be called before the request builds its parameters, because buildParams and parseData
     * dereference pendingGift without a null check.
     */
    public void setPendingGift(SendGiftActivity.PendingGift pendingGift) {
        this.pendingGift = pendingGift;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("gift_id", String.valueOf(pendingGift.gift.getId()));
        params.put("count", String.valueOf(pendingGift.count));
        params.put("count_index", String.valueOf(pendingGift.countIndex));
        params.put("scene", String.valueOf(pendingGift.scene));
        params.put("beauty_uid", pendingGift.girlId);
        params.put("relate_id", String.valueOf(pendingGift.relateId));
        // extra1 and extra2 are optional. A null value leaves the key out entirely rather than
        // sending it empty.
        if (pendingGift.extra1 != null) {
            params.put("extra1", pendingGift.extra1);
        }
        if (pendingGift.extra2 != null) {
            params.put("extra2", pendingGift.extra2);
        }
        return params;
    }

    @Override
    public GiftBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        return pendingGift.gift;
    }
}

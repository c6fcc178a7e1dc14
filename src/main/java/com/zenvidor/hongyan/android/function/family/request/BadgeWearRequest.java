/*
 * Sends the family id of the badge to wear to family/wear and turns the answer into a
 * BadgeWearEvent that pairs the new badge with the old one. setBadges must be called before
 * sending, because buildParams and parseData both read the stored badges. A null wearing sends
 * family_id 0, which takes the badge off.
 */
package com.zenvidor.hongyan.android.function.family.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.function.family.event.BadgeWearEvent;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wears the badge of one family, or takes the worn badge off when wearing is null (family_id 0).
 * The answer's wore_emblem is the badge now worn.
 */
public class BadgeWearRequest extends SecureRequest<BadgeWearEvent> {
    private FamilyMineInfo.WearingBadge wearing;
    /**
     * Never sent to the server; it is only carried into the event.
     */
    private FamilyMineInfo.WearingBadge oldWearing;

    public BadgeWearRequest(ResponseListener<BadgeWearEvent> listener) {
        super(ApiUrls.apiUrl("family/wear"), listener);
    }

    public void setBadges(FamilyMineInfo.WearingBadge wearing, FamilyMineInfo.WearingBadge oldWearing) {
        this.wearing = wearing;
        this.oldWearing = oldWearing;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // A badge of family 12 sends "12"; a null wearing sends "0".
        params.put("family_id", String.valueOf(wearing == null ? 0 : wearing.getFamily_id()));
        return params;
    }

    @Override
    public BadgeWearEvent parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        FamilyMineInfo.WearingBadge badge = null;
        if (dataObj != null && dataObj.optJSONObject("wore_emblem") != null) {
            badge = new Gson().fromJson(dataObj.optJSONObject("wore_emblem").toString(), FamilyMineInfo.WearingBadge.class);
        }
        // Used when the answer has no wore_emblem: the requested badge, or an empty badge with
        // family_id 0 when taking one off. The event's new badge is therefore never null.
        if (badge == null) {
            badge = wearing != null ? wearing : new FamilyMineInfo.WearingBadge();
        }
        return new BadgeWearEvent(badge, oldWearing);
    }
}

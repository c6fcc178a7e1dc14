/*
 * Posts family_id to family/quit to leave a family. The answer's data is ignored, and success
 * becomes a FamilyInfoEvent for the id that was sent. setFamilyId must be called first, or family
 * 0 is sent.
 */
package com.zenvidor.hongyan.android.function.family.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.family.event.FamilyInfoEvent;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaves (quits) a family. Success is reported as a FamilyInfoEvent for that family.
 */
public class QuestRequest extends SecureRequest<FamilyInfoEvent> {
    private int familyId;

    public QuestRequest(ResponseListener<FamilyInfoEvent> listener) {
        super(ApiUrls.apiUrl("family/quit"), listener);
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("family_id", String.valueOf(familyId));
        return params;
    }

    @Override
    public FamilyInfoEvent parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // dataObj is not read, so the event holds the requested id even when the answer carries no
        // data.
        return new FamilyInfoEvent(familyId);
    }
}

/*
 * Posts family_id, and room_id when one is set, to family/mine, then parses the whole data object
 * into FamilyMineInfo with Gson. setParams must be called first; without it family_id goes out as
 * 0 and no room_id is sent.
 */
package com.zenvidor.hongyan.android.function.family.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the family centre of one family, sent as family_id, with the chat room the page was opened
 * from as room_id when there is one.
 */
public class FamilyMineRequest extends SecureRequest<FamilyMineInfo> {
    private int familyId;
    private String chatRoomId;

    public FamilyMineRequest(ResponseListener<FamilyMineInfo> listener) {
        super(ApiUrls.apiUrl("family/mine"), listener);
    }

    public void setParams(int familyId, String chatRoomId) {
        this.familyId = familyId;
        this.chatRoomId = chatRoomId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("family_id", String.valueOf(familyId));
        // A null chatRoomId leaves room_id out entirely instead of sending an empty value.
        if (chatRoomId != null) {
            params.put("room_id", chatRoomId);
        }
        return params;
    }

    @Override
    public FamilyMineInfo parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson maps keys to FamilyMineInfo fields by name, so a renamed field silently stays at
        // its default.
        return new Gson().fromJson(dataObj.toString(), FamilyMineInfo.class);
    }
}

/*
 * Posts a tag id to room/list and turns the "list" array of the answer into a list of
 * VoiceChatRoomBean. A missing data object or list yields an empty list, so the listener gets a
 * list either way.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the rooms of one category tag from the answer's "list".
 */
public class RoomListRequest extends SecureRequest<List<VoiceChatRoomBean>> {
    private final int tagId;

    public RoomListRequest(int tagId, ResponseListener<List<VoiceChatRoomBean>> listener) {
        super(ApiUrls.apiUrl("room/list"), listener);
        this.tagId = tagId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("tag_id", String.valueOf(tagId));
        return params;
    }

    @Override
    public List<VoiceChatRoomBean> parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // optJSONArray gives null both when "list" is absent and when it is not an array, so
        // either case lands here.
        if (dataObj == null || dataObj.optJSONArray("list") == null) {
            return new ArrayList<>();
        }
        // The TypeToken carries the element type, which a plain class literal cannot hold because
        // of erasure.
        return new Gson().fromJson(dataObj.optJSONArray("list").toString(), new TypeToken<List<VoiceChatRoomBean>>() {}.getType());
    }
}

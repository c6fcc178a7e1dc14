/*
 * Asks the "common_beauty_property" endpoint about one beauty uid, sent as "beauty_uid". Only the
 * nested beauty_talk_status part of the reply is kept and mapped onto TalkStatus with Gson.
 */
package com.zenvidor.hongyan.android.function.common;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A beauty's call settings ("beauty_talk_status"): whether she takes video and voice calls.
 */
public class CommonBeautyPropertyRequest extends SecureRequest<CommonBeautyPropertyRequest.TalkStatus> {

    private final String beautyUid;

    public CommonBeautyPropertyRequest(String beautyUid, ResponseListener<TalkStatus> listener) {
        super(ApiUrls.apiUrl("common_beauty_property"), listener);
        this.beautyUid = beautyUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public TalkStatus parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // optString returns "" when the key is missing, and Gson maps "" to null, so the listener
        // can receive null. A nested object comes back from optString as JSON text, which Gson
        // then parses.
        return new Gson().fromJson(dataObj.optString("beauty_talk_status"), TalkStatus.class);
    }

    /** 1: she takes calls of that kind. */
    public static class TalkStatus implements IBean, Serializable {
        /**
         * Both flags default to 0 when their keys are absent from the reply.
         */
        private int can_video;
        private int can_voice;

        public int getCan_video() {
            return can_video;
        }

        public int getCan_voice() {
            return can_voice;
        }
    }
}

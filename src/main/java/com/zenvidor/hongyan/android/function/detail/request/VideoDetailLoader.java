/*
 * Fetches a beauty's verification video details by beauty_uid and maps the data object onto
 * BeautyAuthVideoDetailBean with Gson. The listener therefore receives typed fields rather than
 * JSON.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyAuthVideoDetailBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美女认证视频详情
 */
public class VideoDetailLoader extends SecureRequest<BeautyAuthVideoDetailBean> {

    private String beautyUid;

    /**
     * Unlike most requests here, this constructor takes the listener before the id.
     */
    public VideoDetailLoader(ResponseListener<BeautyAuthVideoDetailBean> listener, String beautyUid) {
        super(ApiUrls.apiUrl("beauty_auth_video"), listener);
        this.beautyUid = beautyUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public BeautyAuthVideoDetailBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Field names in the bean must match the JSON keys, because Gson maps by name. Absent keys
        // leave the fields null or zero.
        return new Gson().fromJson(data.toString(), BeautyAuthVideoDetailBean.class);
    }
}

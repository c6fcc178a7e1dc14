/*
 * Asks the video_url endpoint for one video's play URL: the id given to the constructor is sent as
 * "id", and parseData() returns data.url.
 */
package com.zenvidor.hongyan.android.function.recommend.videourl.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按视频 id 取播放地址
 */
public class VideoUrlRequest extends SecureRequest<String> {

    private int videoId;

    public VideoUrlRequest(int videoId, ResponseListener<String> listener) {
        super(ApiUrls.apiUrl("video_url"), listener);
        this.videoId = videoId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(videoId));
        return params;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // optString gives an empty string rather than null or an exception when url is missing.
        return data.optString("url");
    }
}

/*
 * Fetches the voice and video chat price info for one beauty_uid from user/beautychatprice and
 * converts the response data object into BeautyVoiceOrVideoInfoBean with Gson. PluginUpdateManager
 * sends it when a call is prepared without price info.
 */
package com.zenvidor.hongyan.android.pluginupdate.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyVoiceInfoRequest extends SecureRequest<BeautyVoiceOrVideoInfoBean> {
    private String beautyUid;

    public BeautyVoiceInfoRequest(String beautyUid, ResponseListener<BeautyVoiceOrVideoInfoBean> responseListener) {
        super(ApiUrls.apiUrl("user/beautychatprice"), responseListener);
        this.beautyUid = beautyUid;
        updateToken();
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> body = new HashMap<>();
        // String.valueOf turns a null uid into the text "null" rather than failing;
        // PluginUpdateManager never sends an empty uid.
        body.put("beauty_uid", String.valueOf(beautyUid));
        return body;
    }

    @Override
    public BeautyVoiceOrVideoInfoBean parseData(JSONObject dataObject) throws JSONException, IllegalStateException {
        Logger.debug("----BeautyVoiceOrVideoInfoRequest------" + dataObject);
        // A null data object yields a null bean instead of a Gson call.
        if (dataObject != null) {
            return new Gson().fromJson(dataObject.toString(), BeautyVoiceOrVideoInfoBean.class);
        }
        return null;
    }
}

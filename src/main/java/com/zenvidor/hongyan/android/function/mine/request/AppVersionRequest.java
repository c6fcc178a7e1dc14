/*
 * Sends the installed version code, read through ImageCropper.getAppVersionCode, and a type number
 * to the fixed appversion url; the one-argument constructor uses type 0. A non-empty reply is
 * mapped onto AppVersionBean with Gson.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.bean.AppVersionBean;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a newer app version than the installed one. Empty data means there is none and gives
 * null.
 */
public class AppVersionRequest extends SecureRequest<AppVersionBean> {
    private final int type;

    public AppVersionRequest(ResponseListener<AppVersionBean> listener) {
        this(listener, 0);
    }

    public AppVersionRequest(ResponseListener<AppVersionBean> listener, int type) {
        super(ApiUrls.apiUrl("appversion"), listener);
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // Both values go out as decimal text, e.g. version 57 with the default type as
        // version_code=57 and type=0.
        params.put("version_code", String.valueOf(ImageCropper.getAppVersionCode()));
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public AppVersionBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // An empty object {} has length 0, so the listener gets null, meaning no newer version
        // rather than an error.
        if (data == null || data.length() == 0) {
            return null;
        }
        return new Gson().fromJson(data.toString(), AppVersionBean.class);
    }
}

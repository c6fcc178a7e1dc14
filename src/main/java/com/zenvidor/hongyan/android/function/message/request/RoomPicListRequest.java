/*
 * Fetches the cover pictures of the open voice chat rooms. The request sends no parameters of its
 * own, and parseData turns the data object into a RoomPicListBean through Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.RoomPicListBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cover pictures of the open voice chat rooms.
 */
public class RoomPicListRequest extends SecureRequest<RoomPicListBean> {
    public RoomPicListRequest(ResponseListener<RoomPicListBean> listener) {
        super(ApiUrls.apiUrl("room/piclist"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        // Returning null adds no parameters of this request's own.
        return null;
    }

    @Override
    public RoomPicListBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson maps the data object's JSON text onto RoomPicListBean by field name, and absent
        // keys leave their fields at Java defaults.
        return new Gson().fromJson(dataObj.toString(), RoomPicListBean.class);
    }
}

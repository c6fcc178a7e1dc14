/*
 * Requests one page of the beauty/givewearlist list for a single beauty_uid and maps the reply to
 * WearGiftUserBean with Gson. The page number and id are fixed at construction, so loading another
 * page needs a new request object.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.bean.WearGiftUserBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WearGiftListRequest extends SecureRequest<WearGiftUserBean>{
    private int page;
    private String beautyUid;


    public WearGiftListRequest(ResponseListener<WearGiftUserBean> listener, int page, String beautyUid) {
        super(ApiUrls.apiUrl("beauty/givewearlist"), listener);
        this.page=page;
        this.beautyUid=beautyUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // page is sent as decimal text, so 2 becomes "2"; there is no range check, so 0 or
        // negative pages are sent as given.
        params.put("page", String.valueOf(page));
        // A null beautyUid is placed in the map as a null value.
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public WearGiftUserBean parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return new Gson().fromJson(jsonObject.toString(), WearGiftUserBean.class);
    }



}

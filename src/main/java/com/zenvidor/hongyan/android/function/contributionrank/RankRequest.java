/*
 * Requests a room's contribution ranking from the room/contribution endpoint, sending the room id
 * as room_id. It then turns the list array of the JSON response into a ContributionRankBean.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RankRequest extends SecureRequest<ContributionRankBean> {
    private String roomId;

    public RankRequest(SecureRequest.ResponseListener<ContributionRankBean> listener, String roomId) {
        super(ApiUrls.apiUrl("room/contribution"), listener);
        this.roomId = roomId;
    }

    @Override
    public Map<String, String> buildParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        return params;
    }

    @Override
    public ContributionRankBean parseData(JSONObject response) throws JSONException, IllegalStateException {
        final ContributionRankBean contributionRankBean = new ContributionRankBean();
        // Gson reads the list array into ContributionRank entries through a TypeToken and keeps
        // the array's order. The views rely on that order to place the top three.
        contributionRankBean.setData(new Gson().fromJson(response.optJSONArray("list").toString(),new TypeToken<List<ContributionRankBean.ContributionRank>>(){}.getType()));
        return contributionRankBean;
    }
}

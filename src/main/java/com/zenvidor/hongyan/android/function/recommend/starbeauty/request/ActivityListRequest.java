/*
 * Fetches the star-beauty activity list as a list of groups of users for a given activity, gift
 * and week flag. The constructor keeps the three ids, buildParams sends them as form values, and
 * parseData maps the response's "list" array with Gson.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyActUserBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * description: 星妹妹活动页的数据请求类
 * */
public class ActivityListRequest extends SecureRequest<List<List<StarBeautyActUserBean>>> {

    private int activityId;
    private int giftId;
    private int ifThisWeek;

    /**
     * The endpoint comes from ApiUrls under the key "star_beauty_activity_list_v3".
     */
    public ActivityListRequest(int activityId, int giftId, int ifThisWeek, ResponseListener<List<List<StarBeautyActUserBean>>> listener) {
        super(ApiUrls.apiUrl("star_beauty_activity_list_v3"), listener);
        this.activityId = activityId;
        this.giftId = giftId;
        this.ifThisWeek = ifThisWeek;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Each int is sent as a decimal string, for example activityId 12 becomes "12" and an
        // ifThisWeek of 1 becomes "1".
        params.put("activity_id", String.valueOf(activityId));
        params.put("gift_id", String.valueOf(giftId));
        params.put("if_this_week", String.valueOf(ifThisWeek));
        return params;
    }

    @Override
    public List<List<StarBeautyActUserBean>> parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null body, or one that serializes to "{}", yields null instead of a list.
        if (data != null && !data.toString().equals("{}")) {
            Gson gson = new Gson();
            // The TypeToken keeps the nested generic type, so Gson builds
            // List<List<StarBeautyActUserBean>> rather than untyped maps.
            return gson.fromJson(
                    data.optJSONArray("list").toString(),
                    new TypeToken<List<List<StarBeautyActUserBean>>>() {
                    }.getType());
        }
        return null;
    }
}

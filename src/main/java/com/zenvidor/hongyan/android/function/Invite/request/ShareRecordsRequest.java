/*
 * Fetches the invite share summary from mini/sharerecords and turns the JSON into an
 * InviteShareBean. It sends no parameters. parseData reads the scalar fields with org.json and
 * hands the three list fields, which it reads as JSON text, to Gson with TypeToken types so that
 * the generic element types are kept.
 */
package com.zenvidor.hongyan.android.function.Invite.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.Invite.bean.InviteShareBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRecordsRequest extends SecureRequest<InviteShareBean> {
    public ShareRecordsRequest(ResponseListener<InviteShareBean> listener) {
        super(ApiUrls.apiUrl("mini/sharerecords"), listener);
    }

    @Override
    public InviteShareBean parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        InviteShareBean bean = new InviteShareBean();
        // getInt and getString throw JSONException when a key is missing, so an absent scalar
        // field, marquee or reward_rules fails the whole parse.
        bean.setAll_reward(jsonObject.getInt("all_reward"));
        bean.setShare_title(jsonObject.getString("share_title"));
        bean.setShare_img_src(jsonObject.getString("share_img_src"));
        bean.setAvailable_money(jsonObject.getInt("available_money"));
        bean.setQq_qr_code(jsonObject.getString("qq_qr_code"));
        bean.setWx_qr_code(jsonObject.getString("wx_qr_code"));
        Gson gson = new Gson();
        // detail is read with optString, so a missing key yields an empty string instead of an
        // exception.
        bean.setDetail(gson.fromJson(jsonObject.optString("detail"),
                new TypeToken<List<InviteShareBean.DetailBean>>() {
                }.getType()));
        bean.setMarquee(gson.fromJson(jsonObject.getString("marquee"), new TypeToken<List<String>>() {
        }.getType()));
        bean.setReward_rules(gson.fromJson(jsonObject.getString("reward_rules"),
                new TypeToken<List<String>>() {
                }.getType()));
        return bean;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}

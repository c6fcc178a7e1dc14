/*
 * JSON request to the "teenagermodel" API path. The body is YouthModelParam serialized with Gson
 * and re-read as a JSONObject. The response data is mapped back into a YouthModelBean with Gson.
 */
package com.zenvidor.hongyan.android.function.youth.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.JsonRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class YouthModelRequest extends JsonRequest<YouthModelBean> {
  private final YouthModelParam param;

  public YouthModelRequest(YouthModelParam param, Listener<YouthModelBean> listener) {
    super(ApiUrls.apiUrl("teenagermodel"), listener);
    this.param = param;
  }

  /**
   * If Gson's output is not a JSON object, the body falls back to an empty object. For example, a
   * null param serializes to "null", which JSONObject rejects.
   */
  @Override
  public JSONObject buildParams() {
    String json = new Gson().toJson(param);
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(json);
    } catch (JSONException e) {
      e.printStackTrace();
      jsonObject = new JSONObject();
    }
    return jsonObject;
  }

  /**
   * Round-trips the data through a string so Gson can map it; Gson parse errors propagate to the
   * caller.
   */
  @Override
  public YouthModelBean parseData(JSONObject data) throws Exception {
    String json = data.toString();
    YouthModelBean youthModelBean = new Gson().fromJson(json, YouthModelBean.class);
    return youthModelBean;
  }
}

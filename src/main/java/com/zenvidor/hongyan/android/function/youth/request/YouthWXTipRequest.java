/*
 * Secure request to the "teenager/wechattips" API path that sends no parameters and maps the
 * response data into a YouthModelWXTipBean with Gson.
 */
package com.zenvidor.hongyan.android.function.youth.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YouthWXTipRequest extends SecureRequest<YouthModelWXTipBean> {

  public YouthWXTipRequest(ResponseListener<YouthModelWXTipBean> listener) {
    super(ApiUrls.apiUrl("teenager/wechattips"), listener);
  }

  /**
   * The whole data object is serialized back to text and mapped field by field by Gson.
   */
  @Override
  public YouthModelWXTipBean parseData(JSONObject data) throws JSONException, IllegalStateException {
    String json = data.toString();
    YouthModelWXTipBean bean = new Gson().fromJson(json, YouthModelWXTipBean.class);
    return bean;
  }

  /**
   * Returns null rather than an empty map; the request adds no parameters of its own.
   */
  @Override
  public Map<String, String> buildParams() {
    return null;
  }
}

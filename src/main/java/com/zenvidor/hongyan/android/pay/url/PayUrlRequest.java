/*
 * Sends a request to a caller-supplied URL and gives the listener the pay_url string from the
 * response data, or an empty string when that key is absent.
 */
package com.zenvidor.hongyan.android.pay.url;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUrlRequest extends SecureRequest<String> {

	public PayUrlRequest(String url, ResponseListener<String> responseListener) {
		super(url, responseListener);
	}

	@Override public String parseData(JSONObject data) throws JSONException, IllegalStateException {
		return data.optString("pay_url");
	}

	@Override public Map<String, String> buildParams() {
		return null;
	}
}

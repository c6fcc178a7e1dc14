package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.account.request.PlainRequest;

import org.json.JSONObject;

/**
 * Loads the invite page's share content from the given url. The listener gets the raw data.
 */
public class SharePageRequest extends PlainRequest {

    public SharePageRequest(String url, ResponseListener<JSONObject> listener) {
        super(url, listener);
    }
}

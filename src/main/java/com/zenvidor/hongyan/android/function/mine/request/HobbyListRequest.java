package com.zenvidor.hongyan.android.function.mine.request;

import java.util.List;

/**
 * The hobby options of the interest picker.
 */
public class HobbyListRequest extends ConfigRequest {

    public HobbyListRequest(String url, ResponseListener<List<String>> listener) {
        super(url, null, listener);
    }
}

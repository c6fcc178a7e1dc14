package com.zenvidor.hongyan.android.function.mine.request;

import java.util.List;

/**
 * The income options of the profile editor.
 */
public class IncomeListRequest extends ConfigRequest {

    public IncomeListRequest(String url, ResponseListener<List<String>> listener) {
        super(url, null, listener);
    }
}

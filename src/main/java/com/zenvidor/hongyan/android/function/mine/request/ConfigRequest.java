/*
 * Posts an optional type to the given url and reads the strings of the reply's list array in their
 * order; HobbyListRequest and IncomeListRequest reuse it with no type.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a list of option texts (jobs, incomes, hobbies) from a config url; type, when given, names
 * the list wanted, e.g. "user".
 */
public class ConfigRequest extends SecureRequest<List<String>> {
    private final String type;

    public ConfigRequest(String url, String type, ResponseListener<List<String>> listener) {
        super(url, listener);
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // A null type sends no type key at all rather than an empty value.
        if (type != null) {
            params.put("type", type);
        }
        return params;
    }

    @Override
    public List<String> parseData(JSONObject data) throws JSONException, IllegalStateException {
        List<String> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        // A reply without a list array gives an empty list, not null, so callers can iterate it
        // directly; a list of a and b gives a, b.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}

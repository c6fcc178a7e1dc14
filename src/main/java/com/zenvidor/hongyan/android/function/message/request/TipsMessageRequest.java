/*
 * Sends a stored ticket charge to the server. buildParams copies four values from the ChargeRecord
 * into form fields (beauty id, count, charge and time), and parseData returns the answer's msg
 * text.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.ChargeRecord;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a stored ticket (youpiao) charge of a conversation; the answer is the server's message.
 */
public class TipsMessageRequest extends SecureRequest<String> {
    /**
     * The record is read only inside buildParams, so its values at that moment are the ones sent.
     */
    private final ChargeRecord record;

    public TipsMessageRequest(ChargeRecord record, ResponseListener<String> listener) {
        super(ApiUrls.apiUrl("tipsmessage"), listener);
        this.record = record;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", record.getBeautyId());
        // Count and charge are numbers, and String.valueOf turns them into decimal text, so a
        // count of 3 goes out as "3".
        params.put("count", String.valueOf(record.getCount()));
        params.put("charge", String.valueOf(record.getCharge()));
        params.put("time", record.getTime());
        return params;
    }

    @Override
    public String parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // A missing data object gives an empty string, and so does a data object without msg,
        // because optString falls back to "".
        return dataObj == null ? "" : dataObj.optString("msg");
    }
}

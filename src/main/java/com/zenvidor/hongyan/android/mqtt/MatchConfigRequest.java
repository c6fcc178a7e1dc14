/*
 * Asks the quickChat mqtt endpoint for broker settings, with no request parameters, and parses the
 * JSON reply into an MQTTConfig. host, port and send_topic are read with getters that throw
 * JSONException when the key is missing; username, password and topics may be absent. The login
 * uid, token and a role number come from AccountManager at parse time, not from the reply.
 */
package com.zenvidor.hongyan.android.mqtt;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the match-channel broker: host, port, username, password, the topics to
 * subscribe and the topic to send on. The login uid, token and role come from the account.
 */
public class MatchConfigRequest extends SecureRequest<MQTTConfig> {

    public MatchConfigRequest(ResponseListener<MQTTConfig> listener) {
        super(ApiUrls.apiUrl("call/quickChat/mqtt"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public MQTTConfig parseData(JSONObject data) throws JSONException, IllegalStateException {
        MQTTConfig config = new MQTTConfig();
        config.setHost(data.getString("host"));
        config.setPort(data.getInt("port"));
        // A missing username becomes an empty string, while a missing password falls back to null.
        config.setUserName(data.optString("username"));
        config.setPassword(data.optString("password", null));
        List<String> topics = new ArrayList<>();
        // Missing topics give an empty list, so MatchApi adds no topic listener.
        JSONArray array = data.optJSONArray("topics");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                topics.add(array.getString(i));
            }
        }
        config.setTopics(topics);
        config.setSendTopic(data.getString("send_topic"));
        AccountInfo account = AccountManager.getInstance().getAccountInfo();
        config.setLoginUID(account.getUid());
        config.setLoginToken(account.getTokens());
        // Role 1 for a user account, 2 for any other account.
        config.setRole(AccountManager.getInstance().isUserRole() ? 1 : 2);
        return config;
    }
}

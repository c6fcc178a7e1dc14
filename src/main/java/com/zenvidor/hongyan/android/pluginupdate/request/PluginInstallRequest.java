/*
 * Tells user/plugininstall which app version code is installed by sending it as version_code.
 * parseData returns null, so listeners get only success or failure. PluginInstallReporter builds
 * it with PluginUpdateManager.getVersionCode.
 */
package com.zenvidor.hongyan.android.pluginupdate.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInstallRequest extends SecureRequest<Void> {
    private int versionCode;

    public PluginInstallRequest(int versionCode, ResponseListener<Void> responseListener) {
        super(ApiUrls.apiUrl("user/plugininstall"), responseListener);
        this.versionCode = versionCode;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> body = new HashMap<String, String>();
        // The version code goes out as decimal text, for example 37 becomes "37".
        body.put("version_code", String.valueOf(versionCode));
        return body;
    }

    @Override
    public Void parseData(JSONObject dataObject) throws JSONException, IllegalStateException {
        return null;
    }
}

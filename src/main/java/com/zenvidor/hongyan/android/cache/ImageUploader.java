package com.zenvidor.hongyan.android.cache;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a picture in two steps: asks tokenUrl for {"key","token"}, then puts the file through
 * the app's upload manager. After a success, getUploadedKey() is the stored key and
 * getUploadedUrl() the "url" of the upload reply's data.
 */
public class ImageUploader {

    /** Implementers override one of the two name pairs. */
    public interface UploadListener {
        default void onSuccess() {
            onUploadSuccess();
        }

        default void onFailure() {
            onUploadFailed();
        }

        default void onUploadSuccess() {
        }

        default void onUploadFailed() {
        }
    }

    private static final ImageUploader instance = new ImageUploader();

    private String uploadedKey;
    private String uploadedUrl;

    public static ImageUploader getInstance() {
        return instance;
    }

    public String getUploadedKey() {
        return uploadedKey;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    /**
     * loggedIn sends the account's uid with the token request; avatar asks for a header (avatar)
     * token rather than a photo one.
     */
    public void upload(final boolean loggedIn, final boolean avatar, String tokenUrl, final File file,
                       final UploadListener listener) {
        new SecureRequest<JSONObject>(tokenUrl, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String token = data != null ? data.optString("token") : "";
                final String key = data != null ? data.optString("key") : "";
                if (token.isEmpty()) {
                    listener.onFailure();
                    return;
                }
                sfApplication.getUploadManager().a(file, key, token, (k, info, response) -> {
                    if (info != null && info.e()) {
                        uploadedKey = key;
                        JSONObject reply = response != null ? response.optJSONObject("data") : null;
                        uploadedUrl = reply != null ? reply.optString("url", null) : null;
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }, null);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                listener.onFailure();
            }
        }) {
            @Override
            public Map<String, String> buildParams() {
                Map<String, String> params = new HashMap<>();
                if (loggedIn) {
                    params.put("uid", AccountManager.getInstance().getAccountInfo().getUid());
                }
                params.put("type", avatar ? "header" : "photo");
                return params;
            }

            @Override
            public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
                return dataObj;
            }
        }.put();
    }
}

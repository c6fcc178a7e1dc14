/*
 * Fetches call/quickChat/gmc and returns a JSONObject decrypted from the reply's "c" field. That
 * field is Base64 text whose decoded bytes are split into an IV and cipher text, decrypted with
 * AES, and the plain text is then parsed as JSON.
 */
package com.zenvidor.hongyan.android.function.quickchat.request;

import android.util.Base64;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.AesDecryptor;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.jni.KeyStoreJni;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmcRequest extends SecureRequest<JSONObject> {

    public GmcRequest(ResponseListener<JSONObject> responseListener) {
        super(ApiUrls.apiUrl("call/quickChat/gmc"), responseListener);
    }


    // Payload layout: 16-byte IV, 4 skipped bytes, then the cipher text.
    private String decryptContent(String content) {

        String aesKey = KeyStoreJni.a().a("AESKEY");
        byte[] content_byte = Base64.decode(content.getBytes(), Base64.DEFAULT);
        byte[] iv_byte = new byte[16];
        // At least 20 decoded bytes are needed; for example, 52 bytes give an IV from bytes 0–15,
        // skip bytes 16–19 and leave 32 bytes of cipher text from offset 20, while fewer than 20
        // bytes make the array size negative and throw.
        byte[] content_only = new byte[content_byte.length - 20];
        System.arraycopy(content_byte, 0, iv_byte, 0, 16);
        System.arraycopy(content_byte, 20, content_only, 0, content_byte.length - 20);
        byte[] bytes = AesDecryptor.decryptAes(Base64.encode(content_only, Base64.DEFAULT), iv_byte, aesKey);

        // A null result becomes an empty string, which the JSONObject constructor in parseData
        // rejects with a JSONException.
        return bytes == null ? "" : new String(bytes);
    }

    @Override
    public JSONObject parseData(JSONObject object) throws JSONException, IllegalStateException {
        // optString gives an empty string when "c" is absent, and that decodes to no bytes,
        // failing the 20-byte minimum.
        String c = object.optString("c");
        String content = decryptContent(c);
        JSONObject result = new JSONObject(content);
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}

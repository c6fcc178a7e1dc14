/*
 * Builds a multipart message post. setParams stores the text, numeric type, recipient uid and an
 * optional image, and buildParams later copies them into an HttpEntity as content, type and touid,
 * plus an img file part when an image is set. setParams has to run before the params are built, or
 * the fields go out as null and 0. The response JSON is passed back unchanged, because parseJson
 * returns its argument.
 */
package com.zenvidor.hongyan.android.function.detail;

import com.zenvidor.hongyan.android.utils.network.EntityRequest;
import com.zenvidor.hongyan.android.utils.network.HttpEntity;

import java.io.File;

import org.json.JSONObject;

public class MediaMessageRequest extends EntityRequest {
    private File image;
    private String content;
    private String toUid;
    private int type;

    public MediaMessageRequest(String requestUrl, Callback callback) {
        super(requestUrl, callback);
    }

    @Override
    public Object parseData(JSONObject object) throws Exception {
        parseJson(object);
        return object;
    }

    public void setParams(String content, int type, String toUid, File image) {
        this.content = content;
        this.type = type;
        this.toUid = toUid;
        this.image = image;
    }

    @Override
    public HttpEntity buildParams() {
        HttpEntity httpEntity = new HttpEntity();
        httpEntity.addParam("content", content);
        httpEntity.addParam("type", String.valueOf(type));
        httpEntity.addParam("touid", toUid);
        if (image != null) {
            httpEntity.addFile("img", image, true);
        }
        return httpEntity;
    }

    public JSONObject parseJson(JSONObject object) throws Exception {
        return object;
    }
}

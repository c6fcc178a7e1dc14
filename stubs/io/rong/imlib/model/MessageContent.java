// Stand-in for the IM SDK's message content base (io.rong.imlib.model.MessageContent). Each
// registered type encodes itself to bytes (encode()) and decodes in its byte[] constructor; the
// stand-in hub runs that pair whenever a message crosses to or from the other side.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    // transient: content classes that encode themselves with Gson must not pick these up.
    private transient UserInfo userInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Reads {"id","name","portrait"} as sent along with a message; null when there is no id.
     */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        String id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String portrait = json.optString("portrait");
        return new UserInfo(id, json.optString("name"), TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }
}

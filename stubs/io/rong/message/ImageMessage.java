// Stand-in for the IM SDK's image message (io.rong.message.ImageMessage, "RC:ImgMsg"): the image's
// remote and thumbnail uris in UTF-8 JSON ({"imageUri","thumbUri"}).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes the thumbnail as a uri string under "thumbUri" and adds no "user" entry. The SDK's
 * ImageMessage sends the thumbnail itself, base64-encoded, under "content", and the sender's user
 * info under "user" when it is set.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri remoteUri;
    private Uri thumUri;

    public ImageMessage(Uri thumUri, Uri remoteUri) {
        this.thumUri = thumUri;
        this.remoteUri = remoteUri;
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            remoteUri = parse(json.optString("imageUri"));
            thumUri = parse(json.optString("thumbUri"));
        } catch (JSONException e) {
            remoteUri = null;
        }
    }

    protected ImageMessage(Parcel in) {
        remoteUri = parse(ParcelUtils.readFromParcel(in));
        thumUri = parse(ParcelUtils.readFromParcel(in));
    }

    private static Uri parse(String value) {
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("imageUri", remoteUri == null ? null : remoteUri.toString());
            json.put("thumbUri", thumUri == null ? null : thumUri.toString());
        } catch (JSONException e) {
            return null;
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, remoteUri == null ? null : remoteUri.toString());
        ParcelUtils.writeToParcel(dest, thumUri == null ? null : thumUri.toString());
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}

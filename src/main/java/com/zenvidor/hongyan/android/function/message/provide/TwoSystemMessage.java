/*
 * Holds an ordered list of news items and moves it between three forms: JSON bytes on the wire,
 * the Parcel form, and the list that TwoSystemProvider reads through getNews. The byte constructor
 * and encode mirror each other over the news array. The Parcel constructor and writeToParcel
 * mirror each other as a count followed by three strings per item. The tag is flagged ISCOUNTED,
 * so the message is stored and counted as unread.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several system news items in one message ({"news":[{"title","imgUrl","url"},...]}), shown in the
 * system conversation; each item's url opens on tap.
 */
@MessageTag(value = "HY:multnews", flag = MessageTag.ISCOUNTED)
public class TwoSystemMessage extends MessageContent {

    /**
     * One news entry, immutable once built; any of its three fields may be null when the key was
     * missing from the JSON.
     */
    public static class News {
        private String title;
        private String imgUrl;
        private String url;

        public News(String title, String imgUrl, String url) {
            this.title = title;
            this.imgUrl = imgUrl;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Starts empty so the byte and Parcel constructors can append to it directly.
     */
    private List<News> news = new ArrayList<>();

    /**
     * Keeps the given list itself as the item list, replacing the empty default.
     */
    public TwoSystemMessage(List<News> news) {
        this.news = news;
    }

    /**
     * The array check in the loop lets a missing or non-array "news" key yield an empty list.
     */
    public TwoSystemMessage(byte[] data) {
        super(data);
        try {
            JSONArray array = new JSONObject(new String(data, "UTF-8")).optJSONArray("news");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing title, imgUrl or url becomes null rather than an empty string.
                news.add(new News(item.optString("title", null), item.optString("imgUrl", null), item.optString("url", null)));
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // On a parse failure the list keeps the items already added. For example, if the third
            // element is not an object, the first two remain.
            e.printStackTrace();
        }
    }

    /**
     * Reads the count first, then title, imgUrl and url for each item, exactly the order
     * writeToParcel uses.
     */
    private TwoSystemMessage(Parcel in) {
        int count = ParcelUtils.readIntFromParcel(in);
        for (int i = 0; i < count; i++) {
            news.add(new News(ParcelUtils.readFromParcel(in), ParcelUtils.readFromParcel(in), ParcelUtils.readFromParcel(in)));
        }
    }

    public List<News> getNews() {
        return news;
    }

    /**
     * With Android's org.json, putting a null value removes the key, so null fields are left out
     * and decode back to null. It returns null only if building the JSON or encoding it fails.
     */
    @Override
    public byte[] encode() {
        JSONArray array = new JSONArray();
        try {
            for (News item : news) {
                JSONObject json = new JSONObject();
                json.put("title", item.title);
                json.put("imgUrl", item.imgUrl);
                json.put("url", item.url);
                array.put(json);
            }
            return new JSONObject().put("news", array).toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The leading size tells the Parcel constructor how many triples to read; writing the fields
     * in any other order would swap them on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, news.size());
        for (News item : news) {
            ParcelUtils.writeToParcel(dest, item.title);
            ParcelUtils.writeToParcel(dest, item.imgUrl);
            ParcelUtils.writeToParcel(dest, item.url);
        }
    }

    public static final Creator<TwoSystemMessage> CREATOR = new Creator<TwoSystemMessage>() {
        @Override
        public TwoSystemMessage createFromParcel(Parcel source) {
            return new TwoSystemMessage(source);
        }

        @Override
        public TwoSystemMessage[] newArray(int size) {
            return new TwoSystemMessage[size];
        }
    };
}

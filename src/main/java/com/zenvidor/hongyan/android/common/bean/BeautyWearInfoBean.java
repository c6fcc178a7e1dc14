/*
 * Carries a color, a count and three image strings. It can travel as a Parcel, through Java
 * serialization, or from JSON through the nested deserializer.
 */
package com.zenvidor.hongyan.android.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvidor.hongyan.android.common.IBean;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class BeautyWearInfoBean implements IBean, Parcelable, Serializable {
    /**
     * Android rebuilds instances from a Parcel through this field, which every Parcelable must
     * expose under this name.
     */
    public static final Creator<BeautyWearInfoBean> CREATOR = new Creator<BeautyWearInfoBean>() {
        @Override
        public BeautyWearInfoBean createFromParcel(Parcel in) {
            return new BeautyWearInfoBean(in);
        }

        @Override
        public BeautyWearInfoBean[] newArray(int size) {
            return new BeautyWearInfoBean[size];
        }
    };
    private String color;
    private int count;
    private String img1;
    private String img2;
    private String img3;

    /**
     * Reads must follow the order writeToParcel writes: color, count, img1, img2, img3. Changing
     * one side alone scrambles the values.
     */
    protected BeautyWearInfoBean(Parcel in) {
        color = in.readString();
        count = in.readInt();
        img1 = in.readString();
        img2 = in.readString();
        img3 = in.readString();
    }

    public String getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }


    public void setColor(String color) {
        this.color = color;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(color);
        dest.writeInt(count);
        dest.writeString(img1);
        dest.writeString(img2);
        dest.writeString(img3);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Accepts the bean either as a JSON object or as a string holding JSON text. It yields null
     * instead of throwing on any parse failure.
     */
    public static class BeautyWearInfoDeserializer implements JsonDeserializer<BeautyWearInfoBean> {
        @Override
        public BeautyWearInfoBean deserialize(JsonElement json, Type typeOfT
                , JsonDeserializationContext context) throws JsonParseException {

            if (json == null) {
                return null;
            } else {
                try {
                    if (json.isJsonObject()) {
                        // A fresh Gson without this deserializer registered maps the fields by
                        // default, so it never calls back into this class.
                        return new Gson().fromJson(json, typeOfT);
                    } else {
                        // For example, the string "{\"color\":\"red\"}" is parsed as its inner
                        // text. Text that is not valid bean JSON ends in the catch and gives null.
                        return new Gson().fromJson(json.getAsString(), typeOfT);
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }
}

package com.zenvidor.hongyan.android.utils;

import android.text.TextUtils;

/**
 * The distribution channel, read from the UMENG_CHANNEL manifest meta-data.
 */
public class ChannelUtils {

    public static String getChannel() {
        String channel = ImageCropper.getMetaData("UMENG_CHANNEL");
        return channel != null ? channel : "";
    }

    /** The channel as a number; "0" when the channel is not numeric. */
    public static String getChannelId() {
        String channel = getChannel();
        return !TextUtils.isEmpty(channel) && TextUtils.isDigitsOnly(channel) ? channel : "0";
    }

    public static String getPlatform() {
        return "android";
    }
}

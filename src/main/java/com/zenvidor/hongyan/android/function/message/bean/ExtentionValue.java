package com.zenvidor.hongyan.android.function.message.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

/**
 * The msgInfo payloads of ExtentionMessage, by message type, and the parser that reads them.
 */
public class ExtentionValue {

    /**
     * Gson parse of msgInfo; null for null, empty or malformed text.
     */
    public static <T> T parse(String msgInfo, Class<T> type) {
        try {
            return new Gson().fromJson(msgInfo, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseValue(String msgInfo, Class<T> type) {
        return parse(msgInfo, type);
    }

    public static <T> T fromJson(String msgInfo, Class<T> type) {
        return parse(msgInfo, type);
    }

    /**
     * Type 3: how many users viewed the current user.
     */
    public static class WhoSeeMeValueBean {
        private int num;

        public int getNum() {
            return num;
        }
    }

    /**
     * Type 4: a host's fake video call; it travels between screens as a Serializable extra.
     */
    public static class FakeCallValueBean implements Serializable {
        private String beautyUid;
        private String name;
        private String header;
        private String title;

        public String getBeautyUid() {
            return beautyUid;
        }

        public String getName() {
            return name;
        }

        public String getHeader() {
            return header;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Type 6: the server ended a call.
     */
    public static class ForceEndCallValueBean {
        private String channelID;
        private String channelTime;
        private String reason;

        public String getChannelID() {
            return channelID;
        }

        public String getChannelTime() {
            return channelTime;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Type 9: a host woke up or came online.
     */
    public static class WakeUpOrOnlineValueBean {
        private String beautyId;
        private String nickName;
        private String portrait;
        private String pushContent;
        private String constellation;
        private List<String> label;

        public String getBeautyId() {
            return beautyId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getPushContent() {
            return pushContent;
        }

        public String getConstellation() {
            return constellation;
        }

        public List<String> getLabel() {
            return label;
        }
    }

    /**
     * Type 10: a VIP offer shown as a dialog.
     */
    public static class VipTipsValueBean {
        private String title;
        private String msg;

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }
    }
}

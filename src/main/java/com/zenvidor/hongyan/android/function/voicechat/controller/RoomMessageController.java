package com.zenvidor.hongyan.android.function.voicechat.controller;

import com.zenvidor.hongyan.android.function.voicechat.bean.RoomCommonBean;
import com.zenvidor.hongyan.android.function.voicechat.message.ChatRoomGiftMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.EntranceMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PublicMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current room's public screen: the last MAX_MESSAGES lines. It outlives the room
 * screen, so lines that arrive while the room is shown as a float window are there when it opens
 * again. A fresh room entry or a channel clean empties it.
 */
public class RoomMessageController {
    private static final int MAX_MESSAGES = 100;
    private static RoomMessageController instance;

    private final List<RoomCommonBean> messages = new ArrayList<>();

    public static RoomMessageController getInstance() {
        if (instance == null) {
            instance = new RoomMessageController();
        }
        return instance;
    }

    /**
     * Adds the line for a chat, public-screen, entry or gift message; other contents have no line.
     */
    public void handleMessage(MessageContent content) {
        RoomCommonBean bean = toRoomBean(content);
        if (bean == null) {
            return;
        }
        messages.add(bean);
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
    }

    public void addMessage(RoomCommonBean bean) {
        messages.add(bean);
    }

    public List<RoomCommonBean> getMessages() {
        return messages;
    }

    public void clear() {
        messages.clear();
    }

    private RoomCommonBean toRoomBean(MessageContent content) {
        if (content instanceof TextMessage) {
            TextMessage text = (TextMessage) content;
            RoomCommonBean bean = new RoomCommonBean(text.getContent(), RoomCommonBean.TYPE_COMMENT);
            // The sender travels in the extra, as the room fragment builds it.
            try {
                JSONObject user = new JSONObject(text.getExtra());
                bean.setUid(user.optString("uid"));
                bean.setRole(user.optInt("role"));
                bean.setNickname(user.optString("nickname"));
                bean.setMVP(user.optInt("MVP"));
                bean.setLevel(user.optInt("level"));
                bean.setTopboard(user.optInt("topboard"));
                bean.setAvatar(user.optString("avatar"));
                bean.setWearingBadge(user.optInt("familyId"), user.optString("familyName"), user.optInt("familyLevel"));
            } catch (JSONException | NullPointerException e) {
                // A message without user extra shows its text alone.
            }
            return bean;
        } else if (content instanceof PublicMessage) {
            return new RoomCommonBean(((PublicMessage) content).getMsgContent(), RoomCommonBean.TYPE_PUBLIC_MESSAGE);
        } else if (content instanceof EntranceMessage) {
            EntranceMessage entrance = (EntranceMessage) content;
            RoomCommonBean bean = new RoomCommonBean(null, RoomCommonBean.TYPE_ENTRY);
            bean.setNickname(entrance.getNickName());
            bean.setLevel(entrance.getLevel());
            bean.setRole(entrance.getRole());
            bean.setUid(String.valueOf(entrance.getUserID()));
            return bean;
        } else if (content instanceof ChatRoomGiftMessage) {
            ChatRoomGiftMessage gift = (ChatRoomGiftMessage) content;
            RoomCommonBean bean = new RoomCommonBean(RoomCommonBean.TYPE_GIFT, gift.getNickName(), gift.getLevel(),
                    gift.getTargetNickName(), gift.getGiftNum(), gift.getGiftName());
            bean.setUid(String.valueOf(gift.getUserID()));
            bean.setAvatar(gift.getHeader());
            bean.setTargetAvatar(gift.getTargetHeader());
            bean.setGiftGold(gift.getGiftGold());
            return bean;
        }
        return null;
    }
}

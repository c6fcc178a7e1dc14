/*
 * Describes a listed room by id, name, picture, owner and online count, plus a tag id that
 * RoomListAdapter reads to choose the wording of its empty notice. The placeholder flag marks a
 * locally built row and is transient, so it is not written out with the bean.
 */
package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.renrerel.devkit.recyclerview.DevkitItem;

/**
 * One room of a room list. A placeholder bean is added locally for an empty list and carries only
 * the tag id.
 */
public class VoiceChatRoomBean implements IBean, DevkitItem {
    private int room_id;
    private String room_name;
    private String room_picture;
    private String owner_nickname;
    private int online_users;
    private int tag_id;
    private transient boolean placeholder;

    public int getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_picture() {
        return room_picture;
    }

    public String getOwner_nickname() {
        return owner_nickname;
    }

    public int getOnline_users() {
        return online_users;
    }

    public int getTag_id() {
        return tag_id;
    }

    /**
     * tag_id is the only server field with a setter, which lets a locally built placeholder carry
     * its tab's id, such as -1 for the follow tab.
     */
    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}

package com.zenvidor.hongyan.android.function.message.bean;

import io.rong.imlib.model.Message;

/**
 * Shows (show true, with the online or wake-up message as data) or hides the online-message popup
 * of the current screen.
 */
public class MessageDismissEvent {
    private boolean show;
    private Message data;
    private String beautyId;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setVisible(boolean visible) {
        this.show = visible;
    }

    public Message getData() {
        return data;
    }

    public void setData(Message data) {
        this.data = data;
    }

    public Message getMessage() {
        return data;
    }

    public void setBeautyId(String beautyId) {
        this.beautyId = beautyId;
    }
}

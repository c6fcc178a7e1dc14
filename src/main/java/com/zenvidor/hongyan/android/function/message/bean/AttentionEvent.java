package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The current user followed (attention true) or unfollowed a user.
 */
public class AttentionEvent {
    private boolean attention;

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}

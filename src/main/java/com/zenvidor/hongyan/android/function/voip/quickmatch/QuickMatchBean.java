package com.zenvidor.hongyan.android.function.voip.quickmatch;

/**
 * A quick-match result from "user/call/idle": the matched beauty, the match id, how long to wait
 * for her and how many matches remain.
 */
public class QuickMatchBean {
    private String match_id;
    private String beauty_uid;
    private String beauty_header;
    private int max_wait_seconds;
    private int remain_count;

    public String getMatch_id() {
        return match_id;
    }

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getBeauty_header() {
        return beauty_header;
    }

    public int getMax_wait_seconds() {
        return max_wait_seconds;
    }

    public int getRemain_count() {
        return remain_count;
    }
}

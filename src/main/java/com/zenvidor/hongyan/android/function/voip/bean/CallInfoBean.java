/*
 * Holds six values about one call: channel id, channel time, total minutes, result, start time and
 * duration. Either the full constructor fills them at once, or an empty instance is made and the
 * setters fill it one by one.
 */
package com.zenvidor.hongyan.android.function.voip.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * One call's billing record as reported to the server and kept in the local database until it
 * is sent.
 */
public class CallInfoBean implements IBean {
    private int channel_id;
    private int channel_time;
    private int total_minutes;
    private int result;
    /**
     * The only long field, so it can hold values beyond the int range.
     */
    private long start_time;
    /**
     * Neither duration nor the other ints are checked, so any value passed is stored.
     */
    private int duration;

    /**
     * An empty bean whose fields stay 0 until set, for code that builds the bean first and sets
     * the fields after.
     */
    public CallInfoBean() {
    }

    /**
     * Arguments follow the field order, and since five of them are int, swapping two still
     * compiles.
     */
    public CallInfoBean(int channel_id, int channel_time, int total_minutes, int result, long start_time, int duration) {
        this.channel_id = channel_id;
        this.channel_time = channel_time;
        this.total_minutes = total_minutes;
        this.result = result;
        this.start_time = start_time;
        this.duration = duration;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getChannel_time() {
        return channel_time;
    }

    public void setChannel_time(int channel_time) {
        this.channel_time = channel_time;
    }

    public int getTotal_minutes() {
        return total_minutes;
    }

    public void setTotal_minutes(int total_minutes) {
        this.total_minutes = total_minutes;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order for logs.
        return "CallInfoBean{channel_id=" + channel_id + ", channel_time=" + channel_time
                + ", total_minutes=" + total_minutes + ", result=" + result
                + ", start_time=" + start_time + ", duration=" + duration + "}";
    }
}

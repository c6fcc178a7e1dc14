/*
 * Carries the details of an ended call as plain fields with getters and setters, and passes them
 * between components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * eleven values in the same order, which differs from the field declaration order. The copy
 * constructor duplicates an existing bean field by field.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvidor.hongyan.android.common.IBean;

public class EndCallBean implements IBean,Parcelable {
    private String targetId; //对方ID
    private int media_type;
    private int channel_id;
    private int channel_time; //通道时间
    private int call_type; //呼叫类型
    private int end_type; //终止类型
    private int call_totalTime; //通话总时长
    private int honey;
    private String invite_id;
    private int callSourceId;
    private int limit_time;

    public int getCallSourceId() {
        return callSourceId;
    }

    public int getCall_totalTime() {
        return call_totalTime;
    }

    public int getCall_type() {
        return call_type;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public int getChannel_time() {
        return channel_time;
    }

    public int getEnd_type() {
        return end_type;
    }

    public int getHoney() {
        return honey;
    }

    public String getInvite_id() {
        return invite_id;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public int getMedia_type() {
        return media_type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setCallSourceId(int callSourceId) {
        this.callSourceId = callSourceId;
    }

    public void setCall_totalTime(int call_totalTime) {
        this.call_totalTime = call_totalTime;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_time(int channel_time) {
        this.channel_time = channel_time;
    }

    public void setEnd_type(int end_type) {
        this.end_type = end_type;
    }

    public void setHoney(int honey) {
        this.honey = honey;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }

    public void setLimit_time(int limit_time) {
        this.limit_time = limit_time;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: targetId, media_type, call_totalTime, call_type,
        // end_type, honey, channel_id, channel_time, invite_id, callSourceId, limit_time. A field
        // added to the class must be written here and read at the same point in the Parcel
        // constructor, or every later value shifts.
        dest.writeString(this.targetId);
        dest.writeInt(this.media_type);
        dest.writeInt(this.call_totalTime);
        dest.writeInt(this.call_type);
        dest.writeInt(this.end_type);
        dest.writeInt(this.honey);
        dest.writeInt(this.channel_id);
        dest.writeInt(this.channel_time);
        // writeString accepts null, so an unset invite_id or targetId reads back as null.
        dest.writeString(this.invite_id);
        dest.writeInt(this.callSourceId);
        dest.writeInt(this.limit_time);
    }

    /**
     * Leaves every int at 0 and both strings null.
     */
    public EndCallBean() {
    }

    /**
     * Ints are copied and Strings are shared, which is harmless because String is immutable; a
     * null argument throws NullPointerException on the first field access.
     */
    public EndCallBean(EndCallBean endCallBean) {
        this.targetId = endCallBean.targetId;
        this.media_type = endCallBean.media_type;
        this.channel_id = endCallBean.channel_id;
        this.channel_time = endCallBean.channel_time;
        this.call_type = endCallBean.call_type;
        this.end_type = endCallBean.end_type;
        this.call_totalTime = endCallBean.call_totalTime;
        this.honey = endCallBean.honey;
        this.invite_id = endCallBean.invite_id;
        this.callSourceId = endCallBean.callSourceId;
        this.limit_time = endCallBean.limit_time;
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two int reads would quietly
     * exchange their values rather than fail.
     */
    protected EndCallBean(Parcel in) {
        this.targetId = in.readString();
        this.media_type = in.readInt();
        this.call_totalTime = in.readInt();
        this.call_type = in.readInt();
        this.end_type = in.readInt();
        this.honey = in.readInt();
        this.channel_id = in.readInt();
        this.channel_time = in.readInt();
        this.invite_id = in.readString();
        this.callSourceId = in.readInt();
        this.limit_time = in.readInt();
    }

    /**
     * The Parcelable contract needs this public static field named CREATOR to rebuild beans and
     * arrays of them.
     */
    public static final Creator<EndCallBean> CREATOR = new Creator<EndCallBean>() {
        @Override
        public EndCallBean createFromParcel(Parcel source) {
            return new EndCallBean(source);
        }

        @Override
        public EndCallBean[] newArray(int size) {
            return new EndCallBean[size];
        }
    };
}

/*
 * Tells the room that a user has taken a mic seat, under the HY:UpperMicroNotify tag. It carries
 * the seat id, user id, nickname, avatar address, role and a BeautyWearInfoBean of dress-up data.
 * It uses Gson rather than org.json. encode serializes the fields by reflection, and the byte[]
 * constructor parses them into a temporary instance and copies each one across. Parceling writes
 * the six values with raw Parcel calls, and both the protected Parcel constructor and
 * readFromParcel read them back in that order.
 */
package com.zenvidor.hongyan.android.function.voicechat.message;

import android.os.Parcel;

import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "HY:UpperMicroNotify", flag = MessageTag.NONE)
public class UpperMicroNotifyMessage extends MessageContent {

    /**
     * 麦位ID
     */
    private int microID;
    /**
     * 上麦的用户ID
     */
    private int userID;
    /**
     * 上麦用户的昵称
     */
    private String nickName;
    /**
     * 上麦用户的头像地址
     */
    private String header;

    /**
     * 角色
     */
    private int role;

    /**
     * 装扮信息等
     */
    private BeautyWearInfoBean userExt;

    public UpperMicroNotifyMessage(int microID, int userID, String nickName, String header, int role, BeautyWearInfoBean userExt) {
        this.microID = microID;
        this.userID = userID;
        this.nickName = nickName;
        this.header = header;
        this.role = role;
        this.userExt = userExt;
    }

    @Override
    public byte[] encode() {
        // Gson names the JSON keys after the Java fields (microID, userID, nickName, header, role,
        // userExt), so renaming a field changes the payload format. No adapter is registered here
        // for writing userExt.
        String str = new Gson().toJson(this);
        // getBytes() with no argument uses the platform default charset, and the byte[]
        // constructor decodes with new String(data), which uses that same default.
        return str.getBytes();
    }

    public String getHeader() {
        return header;
    }

    public int getMicroID() {
        return microID;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    public BeautyWearInfoBean getUserExt() {
        return userExt;
    }

    public int getUserID() {
        return userID;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMicroID(int microID) {
        this.microID = microID;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setUserExt(BeautyWearInfoBean userExt) {
        this.userExt = userExt;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "UpperMicroNotifyMessage{" +
                "microID=" + microID +
                ", userID=" + userID +
                ", nickName='" + nickName + '\'' +
                ", header='" + header + '\'' +
                ", role=" + role +
                ", userExt='" + userExt + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(microID);
        parcel.writeInt(userID);
        parcel.writeString(nickName);
        parcel.writeString(header);
        parcel.writeInt(role);
        parcel.writeParcelable(userExt, i);
    }

    public static final Creator<UpperMicroNotifyMessage> CREATOR = new Creator<UpperMicroNotifyMessage>() {

        @Override
        public UpperMicroNotifyMessage createFromParcel(Parcel source) {
            return new UpperMicroNotifyMessage(source);
        }

        @Override
        public UpperMicroNotifyMessage[] newArray(int size) {
            return new UpperMicroNotifyMessage[size];
        }
    };

    public UpperMicroNotifyMessage(byte[] data) {
        super(data);
        // The custom deserializer is registered so the userExt object in the payload is built
        // through BeautyWearInfoDeserializer rather than Gson's default field mapping.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(BeautyWearInfoBean.class, new BeautyWearInfoBean.BeautyWearInfoDeserializer()).create();
        // Gson cannot fill this object directly from a constructor, so it parses into a second
        // instance whose values are copied over below. Malformed JSON makes Gson throw out of this
        // constructor, since no catch is present.
        UpperMicroNotifyMessage upperMicroNotifyMessage = gson.fromJson(new String(data), UpperMicroNotifyMessage.class);
        setMicroID(upperMicroNotifyMessage.getMicroID());
        setUserID(upperMicroNotifyMessage.getUserID());
        setNickName(upperMicroNotifyMessage.getNickName());
        setHeader(upperMicroNotifyMessage.getHeader());
        setRole(upperMicroNotifyMessage.getRole());
        setUserExt(upperMicroNotifyMessage.getUserExt());
    }

    /**
     * Reads in the order writeToParcel writes. readParcelable uses the bean's class loader so
     * BeautyWearInfoBean's creator can be found, and it returns null when null was written.
     */
    protected UpperMicroNotifyMessage(Parcel in) {
        microID = in.readInt();
        userID = in.readInt();
        nickName = in.readString();
        header = in.readString();
        role = in.readInt();
        userExt = in.readParcelable(BeautyWearInfoBean.class.getClassLoader());
    }

    /**
     * Same read sequence as the Parcel constructor, but it fills an existing instance; it must
     * stay aligned with writeToParcel as well.
     */
    public void readFromParcel(Parcel source) {
        microID = source.readInt();
        userID = source.readInt();
        nickName = source.readString();
        header = source.readString();
        role = source.readInt();
        userExt = source.readParcelable(BeautyWearInfoBean.class.getClassLoader());
    }


}

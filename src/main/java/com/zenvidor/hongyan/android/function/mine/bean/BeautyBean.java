package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;

/**
 * A beauty in the user's heroism and honey-friend lists: who she is, the heroism value the user
 * gave her (haoqizhi) and their intimacy level (qinmi_data).
 */
public class BeautyBean implements IBean {
    private String beauty_uid;
    private String nickname;
    private String header;
    private int haoqizhi;
    private QinmiData qinmi_data;

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getHaoqizhi() {
        return haoqizhi;
    }

    public QinmiData getQinmi_data() {
        return qinmi_data;
    }
}

/*
 * One ranked contributor: avatar url, svip value and the extras that carry frame and lamp levels.
 * u_ext has no setter, so a bean built by hand through the setters keeps it null.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

/**
 * 贡献榜上的一个用户
 */
public class HoneyUserBean implements IBean {

    private String header;
    private int svip;
    private ExtInfo u_ext;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getSvip() {
        return svip;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }
}

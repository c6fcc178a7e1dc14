/*
 * Holds one advert entry: an action code, an extension object, an id and a source string. These
 * are plain fields with no validation.
 */
package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

public class AdvertItem implements IBean {

    /**
     * Declared values for the action field, 0 through 3. Nothing in this class checks that the
     * action field holds one of them.
     */
    public static final int ACTION_BEAUTY_ZONE = 0;
    public static final int ACTION_BEAUTY_LIVE = 1;
    public static final int ACTION_H5 = 2;
    public static final int ACTION_NATIVE_PAGE = 3;

    private int action;
    private AdvertExt ext;
    private long id;
    private String src;

    public int getAction() {
        return action;
    }

    public AdvertExt getExt() {
        return ext;
    }

    public long getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setExt(AdvertExt ext) {
        this.ext = ext;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}

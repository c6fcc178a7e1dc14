/*
 * Top contributors plus a total count. The count is set on its own and is not derived from the
 * list.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 贡献榜前几名和总人数
 */
public class HoneyTopBean implements IBean {

    private List<HoneyUserBean> mHoneyUserBean;
    private int mCount;

    public List<HoneyUserBean> getmHoneyUserBean() {
        return mHoneyUserBean;
    }

    /**
     * Appends one user; the list is created on the first call.
     */
    public void setmHoneyUserBean(HoneyUserBean user) {
        // Until the first call, the getter returns null rather than an empty list. Passing the
        // same user twice adds it twice.
        if (mHoneyUserBean == null) {
            mHoneyUserBean = new ArrayList<>();
        }
        mHoneyUserBean.add(user);
    }

    public int getmCount() {
        return mCount;
    }

    public void setmCount(int mCount) {
        this.mCount = mCount;
    }
}

package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.view.CustomViewPager;

/**
 * 美女列表页签的列表（线性或网格）。footer 状态：0 可加载更多，1 加载中，2 失败，3 没有更多。
 */
public interface GirlListAdapter {

    void setData(TabGirlBean data);

    void setFooterState(int state);

    /**
     * Number of girls shown (banner and footer not counted).
     */
    int getCount();

    /**
     * Told when a touch on the banner starts (locked) and ends, so the page does not take the
     * horizontal swipe.
     */
    void setOnSwipeLockListener(CustomViewPager.OnSwipeLockListener listener);

    void clear();

    /**
     * Whether the page is shown; the banner only turns pages while it is.
     */
    void setForeground(boolean foreground);

    /**
     * The greeted-girls record has loaded; greeted marks are shown again.
     */
    void onTimerFinish();
}

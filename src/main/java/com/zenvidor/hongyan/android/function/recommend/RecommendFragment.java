/*
 * Declares the recommend page's tab fragment, which adds nothing to BaseFragment, and a callback
 * its host implements for tab tips.
 */
package com.zenvidor.hongyan.android.function.recommend;

import com.zenvidor.hongyan.android.activity.BaseFragment;

/**
 * 推荐页的页签
 */
public class RecommendFragment extends BaseFragment {

    /**
     * 优选页签的引导提示由宿主决定是否显示、显示在哪里
     */
    public interface YouxuanTabCallback {
        boolean shouldShowTips();

        int getTipsTopMargin();
    }
}

package com.zenvidor.hongyan.android.function.recommend;

/**
 * 切到推荐页的第二个页签
 */
public class TabSwitchEvent2 {
}

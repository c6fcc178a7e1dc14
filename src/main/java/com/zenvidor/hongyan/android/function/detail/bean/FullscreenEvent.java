package com.zenvidor.hongyan.android.function.detail.bean;

/**
 * 全屏页的点击事件：0 点了图片，1 切换视频控制条（hidden 为控制条现在是否隐藏），2 切换横竖屏
 */
public class FullscreenEvent {

    public int type;

    public boolean hidden;
}

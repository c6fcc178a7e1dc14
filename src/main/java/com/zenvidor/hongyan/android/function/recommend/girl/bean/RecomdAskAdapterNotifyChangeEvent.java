package com.zenvidor.hongyan.android.function.recommend.girl.bean;

/**
 * 推荐列表的条目状态变了，列表需要刷新显示
 */
public class RecomdAskAdapterNotifyChangeEvent {
}

package com.zenvidor.hongyan.android.function.share;

/**
 * 分享成功（shareFrom 为 0 的分享）
 */
public class ShareCompleteEvent {
}

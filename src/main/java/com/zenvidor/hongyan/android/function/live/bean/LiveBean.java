package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * One item of a beauty's live list. Its callers only count the items, so no field is read.
 */
public class LiveBean implements IBean {
}

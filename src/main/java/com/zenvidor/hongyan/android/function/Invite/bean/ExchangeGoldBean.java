package com.zenvidor.hongyan.android.function.Invite.bean;

/**
 * Result of "mini/exchangegold"; the reply body is not read.
 */
public class ExchangeGoldBean {
}

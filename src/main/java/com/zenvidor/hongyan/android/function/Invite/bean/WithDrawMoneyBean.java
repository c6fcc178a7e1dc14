package com.zenvidor.hongyan.android.function.Invite.bean;

/**
 * Result of "mini/withdrawmoney"; the reply body is not read.
 */
public class WithDrawMoneyBean {
}

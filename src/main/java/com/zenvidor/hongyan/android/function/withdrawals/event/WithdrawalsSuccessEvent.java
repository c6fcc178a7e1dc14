package com.zenvidor.hongyan.android.function.withdrawals.event;

/**
 * Posted after a withdrawal was applied for.
 */
public class WithdrawalsSuccessEvent {
}

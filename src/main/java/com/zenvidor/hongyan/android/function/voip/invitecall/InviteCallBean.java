package com.zenvidor.hongyan.android.function.voip.invitecall;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The answer to an invite-call: the seconds to wait before the next invite (for normal and VIP
 * users) and the countdown shown meanwhile.
 */
public class InviteCallBean implements IBean {
    private int interval;
    private int vip_interval;
    private int countdown;

    public int getInterval() {
        return interval;
    }

    public int getVip_interval() {
        return vip_interval;
    }

    public int getCountdown() {
        return countdown;
    }
}

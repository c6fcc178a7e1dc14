package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A gift raised the intimacy level with its receiver; posted so the level badge follows.
 */
public class GiftUpgradeBean implements IBean {
    private QinmiUpgradeGift qinmi_upgrade_gift;

    public QinmiUpgradeGift getQinmi_upgrade_gift() {
        return qinmi_upgrade_gift;
    }

    public static class QinmiUpgradeGift {
        private int current_qinmi_level;

        public int getCurrent_qinmi_level() {
            return current_qinmi_level;
        }
    }
}

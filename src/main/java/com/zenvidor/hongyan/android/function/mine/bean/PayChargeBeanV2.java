package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.Discount;

import java.io.Serializable;
import java.util.List;

/**
 * The recharge page data: the gold options, the featured VIP offers, the pay way selected first,
 * a discount note and the link of the recharge service agreement.
 */
public class PayChargeBeanV2 implements IBean, Serializable {
    private List<PayChargeBean> paycharge;
    private List<HotVip> hotvip;
    private int default_selected_pay_way;
    private String discount_tips;
    private String chargeServiceAgreementSrc;

    public List<PayChargeBean> getPaycharge() {
        return paycharge;
    }

    public List<HotVip> getHotvip() {
        return hotvip;
    }

    public int getDefault_selected_pay_way() {
        return default_selected_pay_way;
    }

    public String getDiscount_tips() {
        return discount_tips;
    }

    public String getChargeServiceAgreementSrc() {
        return chargeServiceAgreementSrc;
    }

    /**
     * A VIP offer: month months for money (yuan), with its per-platform discount. forever_vip 1 is
     * the lifetime membership.
     */
    public static class HotVip implements Serializable {
        private int money;
        private int month;
        private int forever_vip;
        private Discount zhekou;

        public int getMoney() {
            return money;
        }

        public int getMonth() {
            return month;
        }

        public int getForever_vip() {
            return forever_vip;
        }

        public Discount getZhekou() {
            return zhekou;
        }
    }
}

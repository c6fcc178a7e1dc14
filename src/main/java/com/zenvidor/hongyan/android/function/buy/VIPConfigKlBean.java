/*
 * Read-only model of the VIP configuration reply. VipConfigRequest fills it with Gson by field
 * name. VipDialog and VipMonthAdapter read the plan list and defaults from it, and the dialog
 * passes the rest on to BuyActivity.
 */
package com.zenvidor.hongyan.android.function.buy;

import com.zenvidor.hongyan.android.common.bean.Discount;

import java.util.List;

/**
 * The VIP plans, the privileges and the checkout defaults.
 */
public class VIPConfigKlBean {
    private List<SvipConfigBean> svip_config;
    /**
     * A position in svip_config, used to highlight and buy a plan until one is clicked. VipDialog
     * falls back to 0 when this position is not below the list's size.
     */
    private int default_selected_index;
    private List<PrivilegeDescBean> svip_instruction;
    /**
     * VipDialog passes this value on to BuyActivity unchanged, together with zhekou, answer_phone
     * and answer_tips.
     */
    private int default_selected_pay_way;
    private Discount zhekou;
    private String answer_phone;
    private String answer_tips;

    public List<SvipConfigBean> getSvip_config() {
        return svip_config;
    }

    public int getDefault_selected_index() {
        return default_selected_index;
    }

    public List<PrivilegeDescBean> getSvip_instruction() {
        return svip_instruction;
    }

    public int getDefault_selected_pay_way() {
        return default_selected_pay_way;
    }

    public Discount getZhekou() {
        return zhekou;
    }

    public String getAnswer_phone() {
        return answer_phone;
    }

    public String getAnswer_tips() {
        return answer_tips;
    }

    /**
     * One plan: its buy item index, months, price in yuan, price in coins, the bonus text and
     * whether it is a lifetime VIP (1).
     */
    public static class SvipConfigBean {
        /**
         * The item number sent to BuyActivity. It is separate from the plan's position in the
         * list, which the grid uses for selection.
         */
        private int index;
        private int month;
        /**
         * A whole number. VipMonthAdapter shows it through the str_rmb_id string.
         */
        private int money;
        private int gold;
        private String songhuafei;
        /**
         * When this is 1, the grid cell shows the lifetime text instead of a month count.
         */
        private int forever_vip;

        public int getIndex() {
            return index;
        }

        public int getMonth() {
            return month;
        }

        public int getMoney() {
            return money;
        }

        public int getGold() {
            return gold;
        }

        public String getSonghuafei() {
            return songhuafei;
        }

        public int getForever_vip() {
            return forever_vip;
        }
    }
}

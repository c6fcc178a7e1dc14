/*
 * Read-only holder of a received-gift summary. gift_num_sum is stored on its own and is not
 * computed from gift_list, and gift_list is null when it was never set. Each GiftNum pairs a gift
 * id with its count.
 */
package com.zenvidor.hongyan.android.function.common;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;
import java.util.List;

/**
 * The gifts a user received: the total and how many of each gift.
 */
public class GiftListV2 implements IBean, Serializable {

    private int gift_num_sum;
    private List<GiftNum> gift_list;

    public int getGift_num_sum() {
        return gift_num_sum;
    }

    public List<GiftNum> getGift_list() {
        return gift_list;
    }

    public static class GiftNum implements IBean, Serializable {
        private int gift_id;
        private int num;

        public int getGift_id() {
            return gift_id;
        }

        public int getNum() {
            return num;
        }
    }
}

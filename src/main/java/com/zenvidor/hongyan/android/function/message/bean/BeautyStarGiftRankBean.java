/*
 * Holds a host's star-gift ranking: a Beauty with nickname, avatar and ExtInfo, plus one
 * StarGiftInfo per gift. There are getters only, so every field is read as it was filled and
 * nothing here changes it.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

import java.util.List;

/**
 * A host's star-gift ranking: per gift, how many she received and her rank (-1: not ranked).
 */
public class BeautyStarGiftRankBean implements IBean {
    private Beauty beauty;
    /**
     * Null until filled, since the field has no default, so callers must check before iterating.
     */
    private List<StarGiftInfo> star_gift_info;

    public Beauty getBeauty() {
        return beauty;
    }

    public List<StarGiftInfo> getStar_gift_info() {
        return star_gift_info;
    }

    public static class Beauty {
        private String nickname;
        private String header;
        private ExtInfo u_ext;

        public String getNickname() {
            return nickname;
        }

        public String getHeader() {
            return header;
        }

        public ExtInfo getU_ext() {
            return u_ext;
        }
    }

    public static class StarGiftInfo {
        /**
         * gift_id, gift_sum and rank are ints, so a missing value reads as 0, not as the -1 that
         * marks "not ranked".
         */
        private int gift_id;
        private int gift_sum;
        private int rank;

        public int getGift_id() {
            return gift_id;
        }

        public int getGift_sum() {
            return gift_sum;
        }

        public int getRank() {
            return rank;
        }
    }
}

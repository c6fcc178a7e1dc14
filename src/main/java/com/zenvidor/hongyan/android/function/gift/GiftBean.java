package com.zenvidor.hongyan.android.function.gift;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * One gift of the catalog (GiftManager): price in gold, the honey the receiver earns, its images
 * and animation. Posted on the event bus once sent.
 */
public class GiftBean implements IBean, Serializable {

    /** The gift's images: img1 the panel image, img2 the small one. */
    public static class Img implements IBean, Serializable {
        private String img1;
        private String img2;

        public String getImg1() {
            return img1;
        }

        public String getImg2() {
            return img2;
        }
    }

    /** The intimacy level reached by sending this gift. */
    public static class QinmiUpgradeGift implements IBean, Serializable {
        private int current_qinmi_level;

        public int getCurrent_qinmi_level() {
            return current_qinmi_level;
        }
    }

    private int id;
    private String name;
    private int gold;
    private String honey;
    private int type;
    private Img img;
    private String largeGiftImage;
    private String svg;
    /** 1 for a gift that can be sent in a combo. */
    private int is_lian;
    /** How many of the gift one send gives. */
    private int lian;
    private int gift_array;
    private int count;
    private QinmiUpgradeGift qinmi_upgrade_gift;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGold() {
        return gold;
    }

    public String getHoney() {
        return honey;
    }

    public int getType() {
        return type;
    }

    public Img getImg() {
        return img;
    }

    public String getLargeGiftImage() {
        return largeGiftImage;
    }

    public String getSvg() {
        return svg;
    }

    public boolean isLianGift() {
        return is_lian == 1;
    }

    public int getLian() {
        return lian;
    }

    public int getGift_array() {
        return gift_array;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public QinmiUpgradeGift getQinmi_upgrade_gift() {
        return qinmi_upgrade_gift;
    }
}

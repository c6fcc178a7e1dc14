/*
 * Carries one user's profile as plain fields read through getters, with setters only for the
 * values the profile editor can change: uid, nickname, birthday, height, job, income, province,
 * city, signature, like_label and talk_label. Nested data comes in its own types: photos as Photo,
 * car and identity verification as Auth, and the medal list, GiftListV2, QinmiData and ExtInfo as
 * separate beans. The only logic is sortmMedalBeans, which reorders the medal list in place, so a
 * list read earlier through getMedal sees the new order too.
 */
package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.common.GiftListV2;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A user's profile as the user center returns it. Gson maps the JSON keys onto these field names,
 * and the bean goes through intents as a Serializable extra.
 */
public class UserBean implements IBean, Serializable {

    /**
     * Each field name is the JSON key it is filled from, so renaming one, e.g. fans_num, leaves
     * that field at its default after parsing.
     */
    private String uid;
    private String nickname;
    private String header;
    /**
     * age and height are kept as the text received, so callers that need numbers parse them
     * themselves.
     */
    private String age;
    private String birthday;
    private String height;
    private String job;
    private String income;
    private String star;
    private String province;
    private String city;
    private String signature;
    private String chengjiu;
    private String expire_time;
    /**
     * The label and hobby arrays stay null when their key is absent; the getters return the stored
     * array itself, so changing an element changes this bean.
     */
    private String[] like_label;
    private String[] talk_label;
    private String[] hobby;
    /**
     * The int fields are 0 when the JSON lacks them, so 0 can mean a real zero or a missing value.
     */
    private int exp;
    private int next_exp;
    private int level;
    private int gold;
    private int fans_num;
    private int attent_num;
    private int if_attend;
    private int is_others_in_myblacklist;
    /**
     * photos and medal stay null when the reply has no such key; sortmMedalBeans needs medal to be
     * non-null.
     */
    private List<Photo> photos;
    private Auth car_id;
    private Auth id_card;
    private SvipRemain svip_remain;
    private GiftListV2 gift_list_v2;
    private List<Medal> medal;
    private QinmiData qinmi_data;
    private ExtInfo u_ext;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeader() {
        return header;
    }

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getStar() {
        return star;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getChengjiu() {
        return chengjiu;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String[] getLike_label() {
        return like_label;
    }

    public void setLike_label(String[] like_label) {
        this.like_label = like_label;
    }

    public String[] getTalk_label() {
        return talk_label;
    }

    public void setTalk_label(String[] talk_label) {
        this.talk_label = talk_label;
    }

    public String[] getHobby() {
        return hobby;
    }

    public int getExp() {
        return exp;
    }

    public int getNext_exp() {
        return next_exp;
    }

    public int getLevel() {
        return level;
    }

    public int getGold() {
        return gold;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getAttent_num() {
        return attent_num;
    }

    public int getIf_attend() {
        return if_attend;
    }

    public int getIs_others_in_myblacklist() {
        return is_others_in_myblacklist;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public Auth getCar_id() {
        return car_id;
    }

    public Auth getId_card() {
        return id_card;
    }

    public SvipRemain getSvip_remain() {
        return svip_remain;
    }

    public GiftListV2 getGift_list_v2() {
        return gift_list_v2;
    }

    public List<Medal> getMedal() {
        return medal;
    }

    public QinmiData getQinmi_data() {
        return qinmi_data;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    /**
     * Sorts medal in place so the medals the user has (larger getHave) come first.
     */
    public void sortmMedalBeans() {
        // Collections.sort is stable, so medals with equal getHave keep their server order; a null
        // medal list throws NullPointerException here.
        Collections.sort(medal, new Comparator<Medal>() {
            @Override
            public int compare(Medal medal1, Medal medal2) {
                // The arguments are swapped to sort in descending order: have values 0, 1, 0, 2
                // end as 2, 1, 0, 0. Integer.compare avoids the overflow that subtracting the two
                // values could cause.
                return Integer.compare(medal2.getHave(), medal1.getHave());
            }
        });
    }

    /**
     * One photo of the photo wall: src is the full image, src_lit its thumbnail. verify_status 2
     * marks a photo that is not shown.
     */
    public static class Photo implements Serializable {
        /**
         * p_id is the same key name DeletePhotoRequest sends to remove a photo.
         */
        private int p_id;
        private String src;
        private String src_lit;
        private int verify_status;

        public int getP_id() {
            return p_id;
        }

        public String getSrc() {
            return src;
        }

        public String getSrc_lit() {
            return src_lit;
        }

        public int getVerify_status() {
            return verify_status;
        }
    }

    /**
     * State of a car or identity verification: status 3 is shown as verified with msg as its text.
     */
    public static class Auth implements Serializable {
        /**
         * status is 0 when the key is missing, which is not the verified value 3.
         */
        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}

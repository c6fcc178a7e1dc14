/*
 * Declares an abstract SecureRequest whose result type is the nested CommonBeautyShortInfo bean, a
 * holder of a profile's short-info fields with getters and setters. The class builds no request of
 * its own: its constructor passes null to the parent, and it defines no URL, parameters or
 * parsing. The only logic is in getAge, which replaces a non-positive age with a default. For
 * every other field, the value returned is exactly the value last set.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public abstract class CommonBeautyShortInfoRequest extends SecureRequest<CommonBeautyShortInfoRequest.CommonBeautyShortInfo> {

    /**
     * Protected, so only subclasses can create it; the single null argument goes to the
     * one-argument SecureRequest constructor.
     */
    protected CommonBeautyShortInfoRequest() {
        super(null);
    }

    /**
     * A non-static inner class, so each instance is tied to an instance of the enclosing request
     * class.
     */
    public class CommonBeautyShortInfo implements IBean {

        /**
         * Object and String fields stay null until set, and int fields stay 0; among the getters
         * only getAge substitutes a value for an unset one.
         */
        private QinmiData qinmi_data;
        private int age;
        private String header;
        private String signature;
        private String star;
        private ExtInfo u_ext;
        private String job;
        private int is_others_in_myblacklist;
        private int gold;
        private int attention_num;
        private String height;
        private String city;
        private String nickname;
        private int if_attend;
        private String beauty_uid;
        private int level;
        private int beauty_fans_num;

        public int getAge() {
            // Zero or negative ages, including the unset default of 0, count as missing. The first
            // call writes 22 into the field, so later reads of the field also see 22. For example,
            // age -3 returns 22 and age 30 returns 30.
            if(age <= 0) {
                age = 22;
            }
            return age;
        }

        public int getAttention_num() {
            return attention_num;
        }

        public int getBeauty_fans_num() {
            return beauty_fans_num;
        }

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public String getCity() {
            return city;
        }

        public int getGold() {
            return gold;
        }

        public String getHeader() {
            return header;
        }

        public String getHeight() {
            return height;
        }

        public int getIf_attend() {
            return if_attend;
        }

        public int getIs_others_in_myblacklist() {
            return is_others_in_myblacklist;
        }

        public String getJob() {
            return job;
        }

        public int getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public QinmiData getQinmi_data() {
            return qinmi_data;
        }

        public String getSignature() {
            return signature;
        }

        public String getStar() {
            return star;
        }

        public ExtInfo getU_ext() {
            return u_ext;
        }

        /**
         * Stores the value as given; a non-positive value is replaced only when getAge is next
         * called.
         */
        public void setAge(int age) {
            this.age = age;
        }

        public void setAttention_num(int attention_num) {
            this.attention_num = attention_num;
        }

        public void setBeauty_fans_num(int beauty_fans_num) {
            this.beauty_fans_num = beauty_fans_num;
        }

        public void setBeauty_uid(String beauty_uid) {
            this.beauty_uid = beauty_uid;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setIf_attend(int if_attend) {
            this.if_attend = if_attend;
        }

        public void setIs_others_in_myblacklist(int is_others_in_myblacklist) {
            this.is_others_in_myblacklist = is_others_in_myblacklist;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setQinmi_data(QinmiData qinmi_data) {
            this.qinmi_data = qinmi_data;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public void setU_ext(ExtInfo u_ext) {
            this.u_ext = u_ext;
        }
    }
}

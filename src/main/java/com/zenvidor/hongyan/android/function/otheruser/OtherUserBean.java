/*
 * Holds the profile data shown for another user: avatar, level and experience, counts, a gift
 * summary, a medal list and photos, plus an error flag and message. Apart from the accessors, the
 * one behaviour is sortmMedalBeans, which reorders the medal list in place by how many of each
 * medal the user has.
 */
package com.zenvidor.hongyan.android.function.otheruser;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every nested type is Serializable as well, because default serialization needs every object
 * reachable from a field to be serializable, including whatever elements end up in photo and
 * gift.nums.
 */
public class OtherUserBean implements Serializable, IBean {

    private String header;
    private int level;
    private String nickname;
    private String level_name;
    private int exp;
    private int next_exp;
    private int attention_count;
    private int privatevip_count;
    private int svip;
    private GiftBean2 gift;
    private List<MedalBean2> medal;
    private List<Object> photo;
    /**
     * isError and msg are public fields with no accessors and default to false and null; toString
     * includes them.
     */
    public boolean isError = false;
    public String msg;

    public int getAttention_count() {
        return attention_count;
    }

    public int getExp() {
        return exp;
    }

    public GiftBean2 getGift() {
        return gift;
    }

    public String getHeader() {
        return header;
    }

    public int getLevel() {
        return level;
    }

    public String getLevel_name() {
        return level_name;
    }

    public List<MedalBean2> getMedal() {
        return medal;
    }

    public int getNext_exp() {
        return next_exp;
    }

    public String getNickname() {
        return nickname;
    }

    public List<Object> getPhoto() {
        return photo;
    }

    /**
     * Same field as getPhoto, so the two names read and write one list.
     */
    public List<Object> getPhotos() {
        return photo;
    }

    public int getPrivatevip_count() {
        return privatevip_count;
    }

    public int getSvip() {
        return svip;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setGift(GiftBean2 gift) {
        this.gift = gift;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public void setMedal(List<MedalBean2> medal) {
        this.medal = medal;
    }

    public void setNext_exp(int next_exp) {
        this.next_exp = next_exp;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(List<Object> photo) {
        this.photo = photo;
    }

    /**
     * Writes the same field as setPhoto, so whichever of the two is called last wins.
     */
    public void setPhotos(List<Object> photo) {
        this.photo = photo;
    }

    public void setPrivatevip_count(int privatevip_count) {
        this.privatevip_count = privatevip_count;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    /**
     * Sorts the medal list in place, highest have first, so have values 0, 3, 1 become 3, 1, 0.
     * Collections.sort is stable, so medals with equal have keep their order. It throws
     * NullPointerException if medal is null and UnsupportedOperationException if the list cannot
     * be modified.
     */
    public void sortmMedalBeans() {
        Collections.sort(medal, new Comparator<MedalBean2>() {
            @Override
            public int compare(MedalBean2 a, MedalBean2 b) {
                // The arguments are swapped (b before a) to get descending order, and
                // Integer.compare avoids the overflow that subtracting the two counts could cause.
                return Integer.compare(b.getHave(), a.getHave());
            }
        });
    }

    @Override
    public String toString() {
        return "OtherUserBean{" +
                "header='" + header + '\'' +
                ", level=" + level +
                ", nickname='" + nickname + '\'' +
                ", level_name='" + level_name + '\'' +
                ", exp=" + exp +
                ", next_exp=" + next_exp +
                ", attention_count=" + attention_count +
                ", privatevip_count=" + privatevip_count +
                ", svip=" + svip +
                ", photo=" + photo +
                ", medal=" + medal +
                ", gift=" + gift +
                ", isError=" + isError +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static class GiftBean2 implements Serializable {

        public int sum;
        public List<Object> nums;

    }

    public static class MedalBean2 implements Serializable {

        public int id;
        public String name;
        public String des;
        public int have;
        public String light;
        public String dark;
        public AwardBean award;

        /**
         * have is the sort key used by sortmMedalBeans.
         */
        public int getHave() {
            return have;
        }

    }

    public static class AwardBean implements Serializable {
        public int gold;
    }
}

/*
 * Gson target for the family centre answer. FamilyMineRequest fills it by key name, so field names
 * must match the server's keys exactly, and the nested WearingBadge and FamilyQuest are filled the
 * same way. Being Serializable, like both nested types, lets the whole object go into an Intent or
 * Bundle. Only wore_emblem and wearable_emblem_count have setters, so they are the only fields
 * that can change after parsing.
 */
package com.zenvidor.hongyan.android.function.family.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;
import java.util.List;

/**
 * The family centre of one family as seen by the current user: the family, the user's membership,
 * the badge the user wears and the family's quests. is_member and is_wore are 1 for yes.
 */
public class FamilyMineInfo implements IBean, Serializable {
    private int family_id;
    private String family_name;
    private String family_avatar;
    private int family_level;
    private int family_member_count;
    /**
     * Shown as the join price by FamilyInfoChangeHelper.
     */
    private int family_price;
    /**
     * FamilyInfoChangeHelper passes this room id to RecommendedPersonActivity to pick a
     * recommender.
     */
    private String chat_room_id;
    private int is_member;
    private int is_wore;
    private int wearable_emblem_count;
    /**
     * Null when the answer has no wore_emblem object, since Gson leaves absent fields null.
     * Readers check for null as well as for family_id 0.
     */
    private WearingBadge wore_emblem;
    /**
     * Null, not empty, when the answer has no missions; BadgeChangeHelper checks for that before
     * filling its adapter.
     */
    private List<FamilyQuest> missions;

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getFamily_avatar() {
        return family_avatar;
    }

    public int getFamily_level() {
        return family_level;
    }

    public int getFamily_member_count() {
        return family_member_count;
    }

    public int getFamily_price() {
        return family_price;
    }

    public String getChat_room_id() {
        return chat_room_id;
    }

    public int getIs_member() {
        return is_member;
    }

    public int getIs_wore() {
        return is_wore;
    }

    public int getWearable_emblem_count() {
        return wearable_emblem_count;
    }

    public void setWearable_emblem_count(int wearable_emblem_count) {
        this.wearable_emblem_count = wearable_emblem_count;
    }

    public WearingBadge getWore_emblem() {
        return wore_emblem;
    }

    public void setWore_emblem(WearingBadge wore_emblem) {
        this.wore_emblem = wore_emblem;
    }

    public List<FamilyQuest> getMissions() {
        return missions;
    }

    /**
     * A worn family badge. family_id 0 means none is worn.
     */
    public static class WearingBadge implements IBean, Serializable {
        /**
         * 0 means no badge is worn. A plain new WearingBadge() has exactly that value, which
         * BadgeWearRequest uses when a badge is taken off.
         */
        private int family_id;
        private String family_name;
        private int level;

        public int getFamily_id() {
            return family_id;
        }

        public void setFamily_id(int family_id) {
            this.family_id = family_id;
        }

        public String getFamily_name() {
            return family_name;
        }

        public void setFamily_name(String family_name) {
            this.family_name = family_name;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * One family quest; is_complete 1 means done.
     */
    public static class FamilyQuest implements IBean, Serializable {
        private String mission_name;
        private String mission_tips;
        /**
         * Gson leaves this 0 when absent, which reads as not done.
         */
        private int is_complete;

        public String getMission_name() {
            return mission_name;
        }

        public String getMission_tips() {
            return mission_tips;
        }

        public int getIs_complete() {
            return is_complete;
        }
    }
}

/*
 * Data model for a room's contribution ranking: a wrapper holding an ordered list of entries, each
 * with avatar, nickname, consumed amount, level, role and uid. RankRequest fills it from the
 * response's list array with Gson. The fragments read it to draw the podium and the list.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import com.zenvidor.hongyan.android.common.IBean;
import com.renrerel.devkit.recyclerview.DevkitItem;

import java.util.ArrayList;
import java.util.List;

public class ContributionRankBean implements IBean, DevkitItem {
    private List<ContributionRank> data;

    public List<ContributionRank> getData() {
        return data;
    }

    public void setData(List<ContributionRank> data) {
        this.data = data;
    }

    /**
     * The list starts empty, so getData stays non-null until setData is called with null.
     */
    public ContributionRankBean() {
        this.data = new ArrayList<>();
    }

    /**
     * Inner, non-static class whose fields Gson sets by name. In the views, role picks both the
     * badge set and the profile screen that a tap opens.
     */
    public class ContributionRank implements IBean,DevkitItem {

        private String avatar;
        private int consume;
        private int level;
        private int microphone;
        private String nickname;
        private int role;
        private int uid;

        public String getAvatar() {
            return avatar;
        }

        public int getConsume() {
            return consume;
        }

        public int getLevel() {
            return level;
        }

        public int getMicrophone() {
            return microphone;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRole() {
            return role;
        }

        public int getUid() {
            return uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setConsume(int consume) {
            this.consume = consume;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMicrophone(int microphone) {
            this.microphone = microphone;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}

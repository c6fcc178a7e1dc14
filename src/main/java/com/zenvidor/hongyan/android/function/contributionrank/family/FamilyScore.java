package com.zenvidor.hongyan.android.function.contributionrank.family;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * One row of the family score ranking: the family's name shown as nickname, its badge and score.
 * family_id 0 marks a placeholder row.
 */
public class FamilyScore implements IBean {
    private String nickname;
    private int family_id;
    private String family_name;
    private int level;
    private int score;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
        return family_name;
    }

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }
}

/*
 * Carries one PK of a room: its id and theme, its phase boundaries, the user's own team and the
 * competing teams. Because server_time and the phase fields use different units, they are compared
 * only after dividing server_time by 1000; for example, server_time 5,000,000 against pk_end_time
 * 5,060 leaves 60 seconds. Team is Serializable as well, since a serialized PKActBean carries its
 * list of teams.
 */
package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;
import java.util.List;

/**
 * A room PK: its times are server seconds, server_time is in milliseconds. Team num 1 is blue and
 * 2 is red.
 */
public class PKActBean implements IBean, Serializable {
    private long server_time;
    private String pk_id;
    private String pk_theme;
    private int pk_start_time;
    private int pk_end_time;
    private int pk_burst_start_time;
    private int pk_burst_end_time;
    private int pk_result_end_time;
    private int user_pk_team;
    private List<Team> teams;

    public PKActBean() {
    }

    /**
     * Leaves pk_result_end_time and user_pk_team at 0, to be filled later through their setters;
     * teams is stored as given, not copied.
     */
    public PKActBean(long server_time, String pk_id, String pk_theme, int pk_start_time, int pk_end_time,
                     int pk_burst_start_time, int pk_burst_end_time, List<Team> teams) {
        this.server_time = server_time;
        this.pk_id = pk_id;
        this.pk_theme = pk_theme;
        this.pk_start_time = pk_start_time;
        this.pk_end_time = pk_end_time;
        this.pk_burst_start_time = pk_burst_start_time;
        this.pk_burst_end_time = pk_burst_end_time;
        this.teams = teams;
    }

    public long getServer_time() {
        return server_time;
    }

    /**
     * The value must be in milliseconds. A seconds value here would make every comparison with the
     * phase times off by a factor of 1,000.
     */
    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public String getPk_id() {
        return pk_id;
    }

    public String getPk_theme() {
        return pk_theme;
    }

    public int getPk_start_time() {
        return pk_start_time;
    }

    public int getPk_end_time() {
        return pk_end_time;
    }

    public int getPk_burst_start_time() {
        return pk_burst_start_time;
    }

    public int getPk_burst_end_time() {
        return pk_burst_end_time;
    }

    public int getPk_result_end_time() {
        return pk_result_end_time;
    }

    public void setPk_result_end_time(int pk_result_end_time) {
        this.pk_result_end_time = pk_result_end_time;
    }

    public int getUser_pk_team() {
        return user_pk_team;
    }

    /**
     * Holds a team num, 1 or 2. It stays 0 until set, because neither constructor assigns it.
     */
    public void setUser_pk_team(int user_pk_team) {
        this.user_pk_team = user_pk_team;
    }

    public List<Team> getTeams() {
        return teams;
    }

    /**
     * One side of the PK: its leader (uid, nickname, avatar), score and number of supporters.
     */
    public static class Team implements IBean, Serializable {
        private int num;
        private int uid;
        private String nickname;
        private String avatar;
        private int score;
        private int users;

        public int getNum() {
            return num;
        }

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getScore() {
            return score;
        }

        public int getUsers() {
            return users;
        }
    }
}

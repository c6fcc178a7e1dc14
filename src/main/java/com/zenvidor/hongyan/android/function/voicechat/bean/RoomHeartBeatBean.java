/*
 * Holds one polled snapshot of a live room: its name and counts, top and MVP users, family and
 * worn emblem, screen and PK state, the seats and the PK teams. Unlike PKActBean, server_time here
 * is already in seconds, so it lines up with the PK phase times directly, while PKActBean's
 * server_time must first be divided by 1000. The seats reuse MicroPosBean and the teams reuse
 * PKActBean.Team.
 */
package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One heartbeat answer of a room: the live room state polled by HeartBeatManager. server_time is
 * in seconds. pk_status 0 means no PK, 2 a finished one; winner_team 0 is a tie.
 */
public class RoomHeartBeatBean implements IBean {
    private String room_name;
    private int online_users;
    private int score;
    private int top_user;
    private String top_user_avatar;
    private int mvp_user;
    private int family_id;
    private String family_name;
    private int family_member_count;
    /**
     * Null when no emblem is worn. ChatBottomBarController.setEmblem accepts null, or a family id
     * of 0, and hides the badge in either case.
     */
    private FamilyMineInfo.WearingBadge wore_emblem;
    private long server_time;
    private int screen_status;
    private int pk_status;
    /**
     * Read together with pk_status. Once the PK is finished it gives the winning team num, 1 or 2,
     * and 0 there means a tie, not a missing value.
     */
    private int winner_team;
    // Absent lists stay empty, since the listeners iterate them directly.
    private List<MicroPosBean> microphones = new ArrayList<>();
    private List<PKActBean.Team> teams = new ArrayList<>();

    public String getRoom_name() {
        return room_name;
    }

    public int getOnline_users() {
        return online_users;
    }

    public int getScore() {
        return score;
    }

    public int getTop_user() {
        return top_user;
    }

    public String getTop_user_avatar() {
        return top_user_avatar;
    }

    public int getmvp_user() {
        return mvp_user;
    }

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
        return family_name;
    }

    public int getFamily_member_count() {
        return family_member_count;
    }

    public FamilyMineInfo.WearingBadge getWore_emblem() {
        return wore_emblem;
    }

    public long getServer_time() {
        return server_time;
    }

    public int getScreen_status() {
        return screen_status;
    }

    public int getPk_status() {
        return pk_status;
    }

    public int getWinner_team() {
        return winner_team;
    }

    public List<MicroPosBean> getMicrophones() {
        return microphones;
    }

    public List<PKActBean.Team> getTeams() {
        return teams;
    }
}

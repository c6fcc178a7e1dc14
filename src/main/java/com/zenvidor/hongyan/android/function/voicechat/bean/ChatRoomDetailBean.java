/*
 * Holds the detail of a voice chat room as a flat set of fields with plain getters and setters,
 * and is Serializable so the whole object can be passed around. Room, owner, family, activity and
 * PK values sit side by side in one object. The PK values are the only linked group. setPkActBean
 * spreads a PKActBean across the flat pk_* fields and teams, and getPkActBean builds a new
 * PKActBean from those same flat fields. A round trip therefore goes through the flat fields
 * rather than through the stored object.
 */
package com.zenvidor.hongyan.android.function.voicechat.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;

import java.io.Serializable;
import java.util.List;

public class ChatRoomDetailBean implements Serializable, IBean {

    private String channel_name;
    private String channel_key;
    private String owner_nickname;
    private String owner_avatar;
    private String room_subtitle;
    private int score;
    private int family_id;
    private String family_name;
    private int family_member_count;
    private int act_id;
    private int act_status;
    private int user_act_status;
    private int user_pk_team;
    private int act_owner_id;
    private String act_owner_nickname;
    private String act_owner_avatar;
    private int act_start_time;
    private int act_end_time;
    private String pk_theme;
    /**
     * pk_id is a String while act_id is an int; setPkActBean fills it from PKActBean.getPk_id().
     */
    private String pk_id;
    private int pk_status;
    private int pk_start_time;
    private int pk_end_time;
    /**
     * Declares three int fields in one statement. setPkActBean writes all three, but getPkActBean
     * passes only the first two to the PKActBean constructor.
     */
    private int pk_burst_start_time, pk_burst_end_time, pk_result_end_time;
    private int winner_team;
    /**
     * setPkActBean stores whatever list pkActBean.getTeams() returns, and getPkActBean hands this
     * same field to the new PKActBean. This class never copies the list itself, so anyone holding
     * it shares the reference.
     */
    private List<PKActBean.Team> teams;
    /**
     * This is the only long field, while every other time here is an int; it is the first argument
     * getPkActBean passes to the PKActBean constructor.
     */
    private long server_time;
    private int room_id;
    private int owner_uid;
    private int disablesendmsg;
    private String room_name;
    private int screen_status;
    private String announcement;
    private int heartbeat_interval;
    private String room_picture;
    private int online_users;
    private int is_followed;
    private int mvp_beauty;
	/**
	 * The field has two getter/setter pairs, getMvp_user/setMvp_user and getmvp_user/setmvp_user,
	 * and both pairs read and write this one field.
	 */
	private int mvp_user;
	/**
	 * This field is reachable only through the lowercase gettop_user/settop_user pair.
	 */
	private int top_user;
    private int todayScore;
	private String top_user_avatar;
	
	/**
	 * Only setPkActBean assigns this field, at the same time as the flat pk_* copies of its
	 * values.
	 */
	private PKActBean pkActBean;
	private FamilyMineInfo.WearingBadge wore_emblem;

    public int getAct_end_time() {
        return act_end_time;
    }

    public int getAct_id() {
        return act_id;
    }

    public String getAct_owner_avatar() {
        return act_owner_avatar;
    }

    public int getAct_owner_id() {
        return act_owner_id;
    }

    public String getAct_owner_nickname() {
        return act_owner_nickname;
    }

    public int getAct_start_time() {
        return act_start_time;
    }

    public int getAct_status() {
        return act_status;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getChannel_key() {
        return channel_key;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getDisablesendmsg() {
        return disablesendmsg;
    }

    public int getFamily_id() {
        return family_id;
    }

    public int getFamily_member_count() {
        return family_member_count;
    }

    public String getFamily_name() {
        return family_name;
    }

    public int getHeartbeat_interval() {
        return heartbeat_interval;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public int getMvp_beauty() {
        return mvp_beauty;
    }

    public int getMvp_user() {
        return mvp_user;
    }

    public int getOnline_users() {
        return online_users;
    }

    public String getOwner_avatar() {
        return owner_avatar;
    }

    public String getOwner_nickname() {
        return owner_nickname;
    }

    public int getOwner_uid() {
        return owner_uid;
    }
    
    // Built fresh from the flat pk_* fields rather than returning the stored bean
    public PKActBean getPkActBean(){
	    // The arguments are passed in this order: server_time, pk_id, pk_theme, pk_start_time,
	    // pk_end_time, pk_burst_start_time, pk_burst_end_time, teams. pk_status,
	    // pk_result_end_time and winner_team are not passed, so they stay only on this bean.
	    return new PKActBean(server_time,pk_id,pk_theme,pk_start_time,pk_end_time,pk_burst_start_time,pk_burst_end_time,teams);
    }

    public int getPk_burst_end_time() {
        return pk_burst_end_time;
    }

    public int getPk_burst_start_time() {
        return pk_burst_start_time;
    }

    public int getPk_end_time() {
        return pk_end_time;
    }

    public String getPk_id() {
        return pk_id;
    }

    public int getPk_result_end_time() {
        return pk_result_end_time;
    }

    public int getPk_start_time() {
        return pk_start_time;
    }

    public int getPk_status() {
        return pk_status;
    }

    public String getPk_theme() {
        return pk_theme;
    }

    public int getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_picture() {
        return room_picture;
    }

    public String getRoom_subtitle() {
        return room_subtitle;
    }

    public int getScore() {
        return score;
    }

    public int getScreen_status() {
        return screen_status;
    }

    public long getServer_time() {
        return server_time;
    }

    /**
     * Returns the stored list itself; the same reference feeds getPkActBean.
     */
    public List<PKActBean.Team> getTeams() {
        return teams;
    }

    public int getTodayScore() {
        return todayScore;
    }

    public String getTop_user_avatar() {
        return top_user_avatar;
    }

    public int getUser_act_status() {
        return user_act_status;
    }

    public int getUser_pk_team() {
        return user_pk_team;
    }

    public int getWinner_team() {
        return winner_team;
    }

    public FamilyMineInfo.WearingBadge getWore_emblem() {
        return wore_emblem;
    }

    /**
     * Reads the same mvp_user field as getMvp_user, so both getters always return the same value.
     */
    public int getmvp_user() {
        return mvp_user;
    }

    public int gettop_user() {
        return top_user;
    }

    public void setAct_end_time(int act_end_time) {
        this.act_end_time = act_end_time;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public void setAct_owner_avatar(String act_owner_avatar) {
        this.act_owner_avatar = act_owner_avatar;
    }

    public void setAct_owner_id(int act_owner_id) {
        this.act_owner_id = act_owner_id;
    }

    public void setAct_owner_nickname(String act_owner_nickname) {
        this.act_owner_nickname = act_owner_nickname;
    }

    public void setAct_start_time(int act_start_time) {
        this.act_start_time = act_start_time;
    }

    public void setAct_status(int act_status) {
        this.act_status = act_status;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setChannel_key(String channel_key) {
        this.channel_key = channel_key;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setDisablesendmsg(int disablesendmsg) {
        this.disablesendmsg = disablesendmsg;
    }

    public void setFamily_id(int family_id) {
        this.family_id = family_id;
    }

    public void setFamily_member_count(int family_member_count) {
        this.family_member_count = family_member_count;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public void setHeartbeat_interval(int heartbeat_interval) {
        this.heartbeat_interval = heartbeat_interval;
    }

    public void setIs_followed(int is_followed) {
        this.is_followed = is_followed;
    }

    public void setMvp_beauty(int mvp_beauty) {
        this.mvp_beauty = mvp_beauty;
    }

    public void setMvp_user(int mvp_user) {
        this.mvp_user = mvp_user;
    }

    public void setOnline_users(int online_users) {
        this.online_users = online_users;
    }

    public void setOwner_avatar(String owner_avatar) {
        this.owner_avatar = owner_avatar;
    }

    public void setOwner_nickname(String owner_nickname) {
        this.owner_nickname = owner_nickname;
    }

    public void setOwner_uid(int owner_uid) {
        this.owner_uid = owner_uid;
    }
    
    /**
     * pkActBean must not be null. The field is assigned first, and then the first getter call
     * throws NullPointerException, which leaves pkActBean null and the flat pk_* fields unchanged.
     */
    public void setPkActBean(PKActBean pkActBean){
	    this.pkActBean=pkActBean;
	    // Only pk_id, the start, end, burst and result times, pk_theme and teams are copied.
	    // pk_status, winner_team and server_time keep whatever values they had before the call.
	    this.pk_id=pkActBean.getPk_id();
	    this.pk_start_time=pkActBean.getPk_start_time();
	    this.pk_end_time=pkActBean.getPk_end_time();
	    this.pk_burst_start_time=pkActBean.getPk_burst_start_time();
	    this.pk_burst_end_time=pkActBean.getPk_burst_end_time();
	    this.pk_result_end_time=pkActBean.getPk_result_end_time();
	    this.pk_theme=pkActBean.getPk_theme();
	    // The list reference from pkActBean is stored as-is, so this bean and the given PKActBean
	    // share it.
	    this.teams=pkActBean.getTeams();
    }

    public void setPk_burst_end_time(int pk_burst_end_time) {
        this.pk_burst_end_time = pk_burst_end_time;
    }

    public void setPk_burst_start_time(int pk_burst_start_time) {
        this.pk_burst_start_time = pk_burst_start_time;
    }

    public void setPk_end_time(int pk_end_time) {
        this.pk_end_time = pk_end_time;
    }

    public void setPk_id(String pk_id) {
        this.pk_id = pk_id;
    }

    public void setPk_result_end_time(int pk_result_end_time) {
        this.pk_result_end_time = pk_result_end_time;
    }

    public void setPk_start_time(int pk_start_time) {
        this.pk_start_time = pk_start_time;
    }

    public void setPk_status(int pk_status) {
        this.pk_status = pk_status;
    }

    public void setPk_theme(String pk_theme) {
        this.pk_theme = pk_theme;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setRoom_picture(String room_picture) {
        this.room_picture = room_picture;
    }

    public void setRoom_subtitle(String room_subtitle) {
        this.room_subtitle = room_subtitle;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScreen_status(int screen_status) {
        this.screen_status = screen_status;
    }

    /**
     * The new value is passed as the first argument on the next getPkActBean call; earlier
     * PKActBean instances keep the old value.
     */
    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    /**
     * Replaces the list that the next getPkActBean call will hand to its new PKActBean.
     */
    public void setTeams(List<PKActBean.Team> teams) {
        this.teams = teams;
    }

    public void setTodayScore(int todayScore) {
        this.todayScore = todayScore;
    }

    public void setTop_user_avatar(String top_user_avatar) {
        this.top_user_avatar = top_user_avatar;
    }

    public void setUser_act_status(int user_act_status) {
        this.user_act_status = user_act_status;
    }

    public void setUser_pk_team(int user_pk_team) {
        this.user_pk_team = user_pk_team;
    }

    public void setWinner_team(int winner_team) {
        this.winner_team = winner_team;
    }

    public void setWore_emblem(FamilyMineInfo.WearingBadge wore_emblem) {
        this.wore_emblem = wore_emblem;
    }

    /**
     * Writes the same field as setMvp_user, so the last call to either setter wins.
     */
    public void setmvp_user(int mvp_user) {
        this.mvp_user = mvp_user;
    }

    public void settop_user(int top_user) {
        this.top_user = top_user;
    }

}

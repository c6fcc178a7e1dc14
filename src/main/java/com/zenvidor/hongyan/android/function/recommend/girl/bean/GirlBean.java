/*
 * Holds one profile record as plain fields with getters and setters, plus nested holders for a
 * voice clip, a recommended video, a Honey count with its top3 list, and a set of price strings.
 * Several getters derive their result from a second field instead of returning their own:
 * getHeader and getBeauty_header fall back to each other, getBeauty_uid and getUidStr fall back to
 * uid, getGold to meili, getLevel prefers beauty_level, and getBWH builds a string when BWH is
 * empty. getAge writes a default back into its field, so reading it changes state. sortmMedalBeans
 * reorders the medal list in place and needs that list set first.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.function.common.CommonBeautyPropertyRequest;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.common.GiftListV2;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 推荐列表信息（美女主播）
 */
public class GirlBean implements IBean,Serializable {

    private String aboutsex;
    /**
     * Paired with beauty_header: getHeader and getBeauty_header each fall back to the other when
     * their own field is null, so setting either makes both getters non-null.
     */
    private String header;
    /**
     * getGold returns this when non-null, else meili's decimal text; an empty string is not
     * replaced.
     */
    private String gold;
    private int height;
    private String city;
    private int pic_count;
    /**
     * Default 0 turns into 22 on the first getAge call.
     */
    private int age;
    private QinmiData qinmi_data;
    private int live;
    /**
     * Java serialization of a GirlBean writes every non-null object field, so values such as
     * gift_list_v2, u_ext, wear_gift_info and beauty_talk_status must be serializable when that
     * happens.
     */
    private GiftListV2 gift_list_v2;
    private String nickname;
    private int voice_talk_price;
    private String jiaoyoumudi;
    private String call_probability;
    /**
     * Read by getLevel only while beauty_level still holds -1.
     */
    private int level;
    private String text_introduction;
    /**
     * bust, waist and hip are joined by getBWH and getWHB in different orders.
     */
    private String bust;
    private String waist;
    private String talk_text;
    private String shoucijian;
    private String lianaiguannian;
    private int live_status;
    private int attention_num;
    private String yuehuidi;
    /**
     * Numeric id that getUidStr turns into text when beauty_uid is null.
     */
    private int uid;
    private int if_first_draw;
    private String hip;
    private int attention;
    private String online_text;
    private String star;
    private String beauty_header;
    private String signature;
    private String distance;
    /**
     * When non-null, returned as is by getUidStr and getBeauty_uid, ahead of uid.
     */
    private String beauty_uid;
    private int svip;
    private int video_count;
    private String weixin_show;
    private int beauty_fans_num;
    private String qq_show;
    private Honey honey;
    /**
     * List getters return the stored list itself, so a caller that changes it changes this object.
     */
    private List<String> hobby;
    /**
     * The one list code here reorders, via sortmMedalBeans; a reference taken earlier from
     * getMedal sees the new order.
     */
    private List<Medal> medal;
    private List<String> special_label;
    private List<String> talk_label;
    private ExtInfo u_ext;//扩展信息
    private String aiai;
    private String job;//职业
    private String zodiac_sign;//星座
    private int photo_style;
    private String birthday;//生日
    private CommonBeautyPropertyRequest.TalkStatus beauty_talk_status;//主播的聊天状态
    private int is_others_in_myblacklist;//是否在我的黑名单
    private int is_in_others_blacklist;//我是否在别人的黑名单
    private BeautyWearInfoBean wear_gift_info;//美女穿戴信息
    /**
     * Also feeds getGold when gold is null.
     */
    private int meili;
    private BeautyRecomendVideo beauty_recommend_video;
    private BeautyVoice beauty_voice_introduce;
    /**
     * Holder of a seconds count and a url; nothing here checks that either is set or that they
     * agree.
     */
    public static class BeautyVoice implements IBean ,Serializable{

        private int seconds;
        private String url;

        public int getSeconds() {
            return seconds;
        }

        public String getUrl() {
            return url;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Holder of a cover string and an int video_id, which reads 0 when unset.
     */
    public static class BeautyRecomendVideo implements IBean,Serializable{

        private String video_cover;
        private int video_id;

        public String getVideo_cover() {
            return video_cover;
        }

        public int getVideo_id() {
            return video_id;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }
    }

    /**
     * count is stored apart from top3, so nothing here keeps it equal to top3's size or limits
     * top3 to three entries.
     */
    public static class Honey implements IBean,Serializable {

        private int count;
        private List<UserBean> top3;

        public int getCount() {
            return count;
        }

        public List<UserBean> getTop3() {
            return top3;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setTop3(List<UserBean> top3) {
            this.top3 = top3;
        }
    }

    public String getAboutsex() {
        return aboutsex;
    }

    /**
     * Reads age and, when it is zero or negative, first writes 22 into the field, so the call
     * mutates state: with age 0 it returns 22, and every later read and any later serialization
     * see 22. setAge(-3) is stored, but the next getAge replaces it.
     */
    public int getAge() {
        if (age <= 0) {
            age = 22;
        }
        return age;
    }

    public String getAiai() {
        return aiai;
    }

    public int getAttention() {
        return attention;
    }

    public int getAttention_num() {
        return attention_num;
    }

    /**
     * When null or empty, getBWH builds the value from bust, waist and hip instead of returning
     * this.
     */
    private String BWH;//胸-腰-臀

    /**
     * TextUtils.isEmpty counts null and "" alike. Example: BWH null with bust "A", waist "B", hip
     * "C" gives "A-B-C"; a null part is concatenated as the text null, so bust "A", waist null,
     * hip "C" gives "A-null-C". A non-empty BWH is returned unchanged.
     */
    public String getBWH() {
        return TextUtils.isEmpty(BWH) ? bust + "-" + waist + "-" + hip:BWH;
    }

    public int getBeauty_fans_num() {
        return beauty_fans_num;
    }

    /**
     * Only null triggers the fallback to header; an empty beauty_header is returned as is, and
     * null comes back only if both fields are null.
     */
    public String getBeauty_header() {
        return beauty_header == null ? header : beauty_header;
    }

    /**
     * -1 marks it as unset, and getLevel consults level only while it holds; any other value,
     * including 0, is what getLevel returns.
     */
    private int beauty_level=-1;//主播等级
    public int getBeauty_level() {
        return beauty_level;
    }
    public void setBeauty_level(int beauty_level) {
        this.beauty_level = beauty_level;
    }

    public BeautyRecomendVideo getBeauty_recommend_video() {
        return beauty_recommend_video;
    }

    public CommonBeautyPropertyRequest.TalkStatus getBeauty_talk_status() {
        return beauty_talk_status;
    }

    /**
     * Same result as getUidStr, so it reads back a string even when setBeauty_uid was never
     * called.
     */
    public String getBeauty_uid() {
        return getUidStr();
    }

    public BeautyVoice getBeauty_voice_introduce() {
        return beauty_voice_introduce;
    }

    public String getBg_img() {
        return bg_img;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBust() {
        return bust;
    }

    public String getCall_probability() {
        return call_probability;
    }

    public String getCity() {
        return city;
    }

    public String getDistance() {
        return distance;
    }

    public GiftListV2 getGift_list_v2() {
        return gift_list_v2;
    }

    /**
     * Example: gold null and meili 350 give "350"; with neither set it gives "0", so the result is
     * never null.
     */
    public String getGold() {
        return gold == null ? String.valueOf(meili) : gold;
    }

    private int has_sayhello;//是否打招呼

    public int getHas_sayhello() {
        return has_sayhello;
    }

    /**
     * Mirror of getBeauty_header: prefers header and uses beauty_header only when header is null.
     */
    public String getHeader() {
        return header == null ? beauty_header : header;
    }

    public int getHeight() {
        return height;
    }

    public String getHip() {
        return hip;
    }

    public List<String> getHobby() {
        return hobby;
    }

    public Honey getHoney() {
        return honey;
    }

    public int getIf_first_draw() {
        return if_first_draw;
    }

    public int getIn_room() {
        return in_room;
    }

    public int getIs_in_others_blacklist() {
        return is_in_others_blacklist;
    }

    public int getIs_others_in_myblacklist() {
        return is_others_in_myblacklist;
    }

    public String getJiaoyoumudi() {
        return jiaoyoumudi;
    }

    public String getJob() {
        return job;
    }

    /**
     * Example: beauty_level -1 and level 5 give 5; after setBeauty_level(3) it gives 3 whatever
     * level holds, so setLevel stops affecting the result until beauty_level is set back to -1.
     */
    public int getLevel() {
        if (beauty_level != -1) {
            return beauty_level;
        }
        return level;
    }

    public String getLianaiguannian() {
        return lianaiguannian;
    }

    public int getLive() {
        return live;
    }

    public int getLive_status() {
        return live_status;
    }

    public List<Medal> getMedal() {
        return medal;
    }

    public int getMeili() {
        return meili;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOnline_text() {
        return online_text;
    }

    public int getPhoto_style() {
        return photo_style;
    }

    public int getPic_count() {
        return pic_count;
    }

    /**
     * Null until setPrice_info; returns that same instance.
     */
    public PriceInfo getPrice_info() {
        return price_info;
    }

    public int getPrivatevip() {
        return privatevip;
    }

    public String getProvince() {
        return province;
    }

    public QinmiData getQinmi_data() {
        return qinmi_data;
    }

    public String getQq_show() {
        return qq_show;
    }

    public String getShoucijian() {
        return shoucijian;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getSpecial_label() {
        return special_label;
    }

    public String getStar() {
        return star;
    }

    public int getSvip() {
        return svip;
    }

    public List<String> getTalk_label() {
        return talk_label;
    }

    public String getTalk_text() {
        return talk_text;
    }

    public String getText_introduction() {
        return text_introduction;
    }

    public int getTixian_gold() {
        return tixian_gold;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Returns beauty_uid when non-null, else Integer.toString(uid): uid 1234 gives "1234", and an
     * unset uid gives "0".
     */
    public String getUidStr() {
        return beauty_uid == null ? Integer.toString(uid) : beauty_uid;
    }

    public int getVideo_count() {
        return video_count;
    }

    public String getVip_num() {
        return vip_num;
    }

    public int getVoice_talk_price() {
        return voice_talk_price;
    }

    /**
     * Joins the same parts as the fallback in getBWH but in waist, hip, bust order and without
     * consulting BWH: bust "A", waist "B", hip "C" give "B-C-A"; null parts again show as null.
     */
    public String getWHB() {
        return waist + "-" + hip + "-" + bust;
    }

    public String getWaist() {
        return waist;
    }

    public BeautyWearInfoBean getWear_gift_info() {
        return wear_gift_info;
    }

    public String getWeixin_show() {
        return weixin_show;
    }

    public String getYuehuidi() {
        return yuehuidi;
    }

    public String getZodiac_sign() {
        return zodiac_sign;
    }

    /**
     * Backed by the boolean isLiving and written through setIsLiving; nothing here links it to the
     * int fields live or live_status.
     */
    public boolean isLiving() {
        return isLiving;
    }

    public void setAboutsex(String aboutsex) {
        this.aboutsex = aboutsex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAiai(String aiai) {
        this.aiai = aiai;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public void setAttention_num(int attention_num) {
        this.attention_num = attention_num;
    }

    /**
     * Passing null or "" makes getBWH build from the parts again.
     */
    public void setBWH(String BWH) {
        this.BWH = BWH;
    }

    public void setBeauty_fans_num(int beauty_fans_num) {
        this.beauty_fans_num = beauty_fans_num;
    }

    public void setBeauty_header(String beauty_header) {
        this.beauty_header = beauty_header;
    }

    public void setBeauty_recommend_video(BeautyRecomendVideo beauty_recommend_video) {
        this.beauty_recommend_video = beauty_recommend_video;
    }

    public void setBeauty_talk_status(CommonBeautyPropertyRequest.TalkStatus beauty_talk_status) {
        this.beauty_talk_status = beauty_talk_status;
    }

    public void setBeauty_uid(String beauty_uid) {
        this.beauty_uid = beauty_uid;
    }

    public void setBeauty_voice_introduce(BeautyVoice beauty_voice_introduce) {
        this.beauty_voice_introduce = beauty_voice_introduce;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public void setCall_probability(String call_probability) {
        this.call_probability = call_probability;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGift_list_v2(GiftListV2 gift_list_v2) {
        this.gift_list_v2 = gift_list_v2;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setHas_sayhello(int has_sayhello) {
        this.has_sayhello = has_sayhello;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHip(String hip) {
        this.hip = hip;
    }

    public void setHobby(List<String> hobby) {
        this.hobby = hobby;
    }

    public void setHoney(Honey honey) {
        this.honey = honey;
    }

    public void setIf_first_draw(int if_first_draw) {
        this.if_first_draw = if_first_draw;
    }

    public void setIn_room(int in_room) {
        this.in_room = in_room;
    }

    public void setIsLiving(boolean isLiving) {
        this.isLiving = isLiving;
    }

    public void setIs_in_others_blacklist(int is_in_others_blacklist) {
        this.is_in_others_blacklist = is_in_others_blacklist;
    }

    public void setIs_others_in_myblacklist(int is_others_in_myblacklist) {
        this.is_others_in_myblacklist = is_others_in_myblacklist;
    }

    public void setJiaoyoumudi(String jiaoyoumudi) {
        this.jiaoyoumudi = jiaoyoumudi;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLianaiguannian(String lianaiguannian) {
        this.lianaiguannian = lianaiguannian;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public void setMedal(List<Medal> medal) {
        this.medal = medal;
    }

    public void setMeili(int meili) {
        this.meili = meili;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline_text(String online_text) {
        this.online_text = online_text;
    }

    public void setPhoto_style(int photo_style) {
        this.photo_style = photo_style;
    }

    public void setPic_count(int pic_count) {
        this.pic_count = pic_count;
    }

    public void setPrice_info(PriceInfo price_info) {
        this.price_info = price_info;
    }

    public void setPrivatevip(int privatevip) {
        this.privatevip = privatevip;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQinmi_data(QinmiData qinmi_data) {
        this.qinmi_data = qinmi_data;
    }

    public void setQq_show(String qq_show) {
        this.qq_show = qq_show;
    }

    public void setShoucijian(String shoucijian) {
        this.shoucijian = shoucijian;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSpecial_label(List<String> special_label) {
        this.special_label = special_label;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    public void setTalk_label(List<String> talk_label) {
        this.talk_label = talk_label;
    }

    public void setTalk_text(String talk_text) {
        this.talk_text = talk_text;
    }

    public void setText_introduction(String text_introduction) {
        this.text_introduction = text_introduction;
    }

    public void setTixian_gold(int tixian_gold) {
        this.tixian_gold = tixian_gold;
    }

    public void setU_ext(ExtInfo u_ext) {
        this.u_ext = u_ext;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public void setVip_num(String vip_num) {
        this.vip_num = vip_num;
    }

    public void setVoice_talk_price(int voice_talk_price) {
        this.voice_talk_price = voice_talk_price;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public void setWear_gift_info(BeautyWearInfoBean wear_gift_info) {
        this.wear_gift_info = wear_gift_info;
    }

    public void setWeixin_show(String weixin_show) {
        this.weixin_show = weixin_show;
    }

    public void setYuehuidi(String yuehuidi) {
        this.yuehuidi = yuehuidi;
    }

    public void setZodiac_sign(String zodiac_sign) {
        this.zodiac_sign = zodiac_sign;
    }

    /**
     * Sorts the stored medal list in place with Collections.sort, so medal must be non-null and
     * modifiable or the call throws. Collections.sort is stable, so medals with equal have values
     * keep their relative order. Example: have values 0, 1, 0, 1 become 1, 1, 0, 0, each pair in
     * its earlier order.
     */
    public void sortmMedalBeans() {
        //对个人主页勋章进行排序，已拥有的排在前面
        Collections.sort(medal, new Comparator<Medal>() {
            @Override
            public int compare(Medal medal1, Medal medal2) {
                // Higher have sorts first: returning 1 when medal1 has less places it after
                // medal2, and -1 places it before.
                if (medal1.getHave() < medal2.getHave()) {
                    return 1;
                } else if (medal1.getHave() > medal2.getHave()) {
                    return -1;
                }
                // Equal have values compare as 0, which leaves their order to the stable sort.
                return 0;

            }
        });
    }

    /**
     * Inner, not static: it must be created from a GirlBean, as in girl.new PriceInfo(), and keeps
     * a hidden reference to it, so serializing a PriceInfo also writes that GirlBean. Its twelve
     * String fields cover text, voice and video, each in a plain and a new_ form, each with and
     * without _vip, with no logic tying them.
     */
    public class PriceInfo implements IBean,Serializable {
        private String text_gold;
        private String voice_gold;
        private String video_gold;
        private String new_text_gold;
        private String new_voice_gold;
        private String new_video_gold;
        private String text_gold_vip;
        private String voice_gold_vip;
        private String video_gold_vip;
        private String new_text_gold_vip;
        private String new_voice_gold_vip;
        private String new_video_gold_vip;

        public String getNew_text_gold() {
            return new_text_gold;
        }

        public String getNew_text_gold_vip() {
            return new_text_gold_vip;
        }

        public String getNew_video_gold() {
            return new_video_gold;
        }

        public String getNew_video_gold_vip() {
            return new_video_gold_vip;
        }

        public String getNew_voice_gold() {
            return new_voice_gold;
        }

        public String getNew_voice_gold_vip() {
            return new_voice_gold_vip;
        }

        public String getText_gold() {
            return text_gold;
        }

        public String getText_gold_vip() {
            return text_gold_vip;
        }

        public String getVideo_gold() {
            return video_gold;
        }

        public String getVideo_gold_vip() {
            return video_gold_vip;
        }

        public String getVoice_gold() {
            return voice_gold;
        }

        public String getVoice_gold_vip() {
            return voice_gold_vip;
        }

        public void setNew_text_gold(String new_text_gold) {
            this.new_text_gold = new_text_gold;
        }

        public void setNew_text_gold_vip(String new_text_gold_vip) {
            this.new_text_gold_vip = new_text_gold_vip;
        }

        public void setNew_video_gold(String new_video_gold) {
            this.new_video_gold = new_video_gold;
        }

        public void setNew_video_gold_vip(String new_video_gold_vip) {
            this.new_video_gold_vip = new_video_gold_vip;
        }

        public void setNew_voice_gold(String new_voice_gold) {
            this.new_voice_gold = new_voice_gold;
        }

        public void setNew_voice_gold_vip(String new_voice_gold_vip) {
            this.new_voice_gold_vip = new_voice_gold_vip;
        }

        public void setText_gold(String text_gold) {
            this.text_gold = text_gold;
        }

        public void setText_gold_vip(String text_gold_vip) {
            this.text_gold_vip = text_gold_vip;
        }

        public void setVideo_gold(String video_gold) {
            this.video_gold = video_gold;
        }

        public void setVideo_gold_vip(String video_gold_vip) {
            this.video_gold_vip = video_gold_vip;
        }

        public void setVoice_gold(String voice_gold) {
            this.voice_gold = voice_gold;
        }

        public void setVoice_gold_vip(String voice_gold_vip) {
            this.voice_gold_vip = voice_gold_vip;
        }
    }

    private String vip_num;//省多少钱

    private int tixian_gold;//收益

    private PriceInfo price_info;

    /**
     * Plain int read by getIn_room; no getter here derives anything from it.
     */
    private int in_room;//是否在房间

    private int privatevip;//私聊vip限免

    private String bg_img;//背景图
    private String province;//省

    /**
     * Defaults to false and stays there until setIsLiving is called.
     */
    private boolean isLiving;
}

/*
 * Fetches a user's short profile from common_user_shortinfo, sending the two ids given to the
 * constructor as uid and beauty_uid. parseData first copies the reply's svip value into the
 * account info held by AccountManager. It then lets Gson map the whole JSON object onto the nested
 * CommonUserShortInfo bean, whose field names are the JSON keys that Gson fills. Every successful
 * parse therefore updates shared account state as well as producing the returned bean.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean.Auth;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserShortInfoRequest extends SecureRequest<CommonUserShortInfoRequest.CommonUserShortInfo> {

    /**
     * Both ids are kept as given and sent unchanged; a null id goes into the parameter map as a
     * null value.
     */
    private String userId;
    private String beautyUid;

    public CommonUserShortInfoRequest(String userId, String beautyUid, ResponseListener<CommonUserShortInfo> listener) {
        super(ApiUrls.apiUrl("common_user_shortinfo"), listener);

        this.userId = userId;
        this.beautyUid = beautyUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public CommonUserShortInfo parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        // 解析出vip状态
        int svip = jsonObject.optInt("svip");
        // optInt returns 0 when svip is absent, so a reply without it overwrites the stored value
        // with 0. This write happens before Gson runs, so it remains in place even if fromJson
        // throws.
        AccountManager.getInstance().getAccountInfo().setSvip(svip);
        // Gson fills each field whose name matches a key. Keys with no matching field are ignored,
        // and missing keys leave fields at 0 or null. As a result, svip also ends up on the bean.
        return new Gson().fromJson(jsonObject.toString(), CommonUserShortInfo.class);
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing request instance; the
     * fields are plain holders with no defaults or checks.
     */
    public class CommonUserShortInfo implements IBean {

        private String uid;
        private String nickname;
        private String header;
        private int exp;
        private int level;
        private ExtInfo u_ext;
        private int if_attend;
        private int honey_level;
        private int is_others_in_myblacklist;

        /**
         * Parsed as the Auth type nested in UserBean, so their JSON values must be objects of that
         * shape.
         */
        private Auth id_card;
        private Auth car_id;
        private int attent_num;
        private int user_fans_num;

        private QinmiData qinmi_data;
        /**
         * Holds the same value that parseData has already pushed to the account info.
         */
        private int svip;

        public int getAttent_num() {
            return attent_num;
        }

        public Auth getCar_id() {
            return car_id;
        }

        public int getExp() {
            return exp;
        }

        public String getHeader() {
            return header;
        }

        public int getHoney_level() {
            return honey_level;
        }

        public Auth getId_card() {
            return id_card;
        }

        public int getIf_attend() {
            return if_attend;
        }

        public int getIs_others_in_myblacklist() {
            return is_others_in_myblacklist;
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

        public int getSvip() {
            return svip;
        }

        public ExtInfo getU_ext() {
            return u_ext;
        }

        public String getUid() {
            return uid;
        }

        public int getUser_fans_num() {
            return user_fans_num;
        }

        public void setAttent_num(int attent_num) {
            this.attent_num = attent_num;
        }

        public void setCar_id(Auth car_id) {
            this.car_id = car_id;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setHoney_level(int honey_level) {
            this.honey_level = honey_level;
        }

        public void setId_card(Auth id_card) {
            this.id_card = id_card;
        }

        public void setIf_attend(int if_attend) {
            this.if_attend = if_attend;
        }

        public void setIs_others_in_myblacklist(int is_others_in_myblacklist) {
            this.is_others_in_myblacklist = is_others_in_myblacklist;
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

        public void setSvip(int svip) {
            this.svip = svip;
        }

        public void setU_ext(ExtInfo u_ext) {
            this.u_ext = u_ext;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUser_fans_num(int user_fans_num) {
            this.user_fans_num = user_fans_num;
        }
    }
}

/*
 * Keeps the signed-in account as a process-wide singleton: an AccountInfo held in memory and
 * mirrored into PreferenceHelper, then reloaded from those keys when the instance is first built.
 * Server JSON enters through updateFromLoginResponse for the ordinary user role (0) or through
 * updateFromBeautyResponse for role 1. Both first wipe stored data with clearAccount, then write
 * the new values to preferences and to memory. Purchase, review, style, free-call and
 * customer-service values live only in fields, except the per-uid VIP flag written by
 * savePurchasedVip. Logging out goes through setLoginState(false), which tears down messaging,
 * voice and cache services and then restarts the app.
 */
package com.zenvidor.hongyan.android.function.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.AppRestarter;
import com.zenvidor.hongyan.android.common.RongCloudUserRefreshRequest;
import com.zenvidor.hongyan.android.common.Timing;
import com.zenvidor.hongyan.android.common.VipStateChangedEvent;
import com.zenvidor.hongyan.android.common.request.CommonUserShortInfoRequest;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.buy.SvipPurchasedEvent;
import com.zenvidor.hongyan.android.function.buy.bean.BuyHongyanbiSuccessEvent;
import com.zenvidor.hongyan.android.function.message.ContactedBeautyCache;
import com.zenvidor.hongyan.android.function.message.bean.PurchaseStateEvent;
import com.zenvidor.hongyan.android.function.recommend.girl.SayHelloCache;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.youth.YouthManager;
import com.zenvidor.hongyan.android.pluginupdate.install.PluginInstallReporter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public class AccountManager {

    /**
     * Published through a volatile field so the double-checked locking in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AccountManager sInstance;
    private final Context context;
    /**
     * One shared object is returned by getAccountInfo, getUser and getAccount. Every caller sees
     * the resets and setter changes made here.
     */
    private final AccountInfo accountInfo;
    private String kefuQq;
    private int kefuQqType;
    /**
     * Not final: clearAccount and updateFromLoginResponse recreate it from context when it is
     * null.
     */
    private PreferenceHelper preferences;
    /**
     * style and styleLbs start at 1. clearAccount puts them back to 1, and they change only when a
     * login response carries style or style_lbs.
     */
    private int style = 1;
    private int styleLbs = 1;
    /**
     * clearAccount does not touch this flag, unlike the purchase flags. It keeps its old value
     * across a login whose response has no paying_user key.
     */
    private boolean payingUser = false;

    private boolean purchasedVip = false;
    private boolean purchasedYoupiao = false;
    private boolean tipShown = false;

    /**
     * Only the value 1 counts as passed in isShenhePassed. clearAccount does not reset it.
     */
    private int shenheStatus = 0;
    /**
     * setPayingUser sets this to 0, so any path that marks the user as paying drops the free-call
     * count.
     */
    private int remainFreeCall = 0;

    /**
     * preferences must be assigned before loadAccountInfo, which reads every restored field from
     * it.
     */
    private AccountManager() {
        accountInfo = new AccountInfo();
        context = sfApplication.getContext();
        preferences = PreferenceHelper.getInstance(context);
        loadAccountInfo();
    }

    /**
     * The unsynchronized first check keeps later calls free of the lock. The second check inside
     * the lock stops two threads that both saw null from building two instances.
     */
    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads back the keys the update methods and setters write. Missing keys fall back to "",
     * false, 0, or -1 for biankuang and weideng. uid must be loaded before the last two lines because their
     * keys end with it.
     */
    private void loadAccountInfo() {
        accountInfo.setWlrk(preferences.getString("wlrk", ""));
        accountInfo.setLevel(preferences.getString("level", ""));
        accountInfo.setNickname(preferences.getString("nickname", ""));
        accountInfo.setHeader(preferences.getString("header", ""));
        accountInfo.setRong_token(preferences.getString("rong_token", ""));
        accountInfo.setTokens(preferences.getString("tokens", ""));
        accountInfo.setUid(preferences.getString("uid", ""));
        accountInfo.setIsLogin(preferences.getBoolean("isLogin", false));
        accountInfo.setSvip(preferences.getInt("svip", 0));
        accountInfo.setBiankuang(preferences.getInt("biankuang", -1));
        accountInfo.setWeideng(preferences.getInt("weideng", -1));
        accountInfo.setBirthday(preferences.getString("birthday", ""));
        accountInfo.setCity(preferences.getString("city", ""));
        accountInfo.setRole(preferences.getInt("account_role", 0));
        accountInfo.setLbs_city(preferences.getString("lbs_city", ""));
        accountInfo.setAgora_token(preferences.getString("agora_signal_key" + accountInfo.getUid(), ""));
        accountInfo.setRtm_token(preferences.getString("rtm_token" + accountInfo.getUid(), ""));
    }

    /**
     * Does nothing until sfApplication.appCreated is set. After that it reports plugin installs
     * unless the flag in the preference_settings store, keyed by the current uid, is already true,
     * so each uid is checked separately.
     */
    private void uploadPluginStatus() {
        if (!sfApplication.appCreated) {
            return;
        }
        if (!PreferenceHelper.getInstance(sfApplication.getContext(), "preference_settings", 0)
                .getBoolean("has_upload_install_plugin_status" + getInstance().getAccountInfo().getUid(), false)) {
            PluginInstallReporter.reportPluginInstall(sfApplication.getContext());
        }
    }

    /**
     * 更新审核状态
     *
     * @param status 新的审核状态
     */
    public void setShenheStatus(int status) {
        shenheStatus = status;
    }

    /**
     * Replaces the whole account from a login response. Values are read with opt methods, so a
     * missing string becomes an empty string and a missing int becomes 0. style, styleLbs,
     * shenheStatus, payingUser, remainFreeCall and tipShown change only when their key is present.
     * The role is always stored as 0, and isLogin is left as clearAccount wrote it.
     */
    public void updateFromLoginResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        String level;
        String nickname;
        String header;
        String rong_token;
        String uid;
        String tokens;
        String birthday;
        String city;
        int biankuang = -1;
        int weideng = -1;
        int svip = 0;
        String lbs_city;
        int isTeenager;
        int firstLogin;
        // Any exception from getLong or getInt, such as a non-numeric style value, skips the
        // remaining steps and is only printed. Because clearAccount has already run by then, the
        // account stays cleared.
        try {

            // clearAccount also resets style, styleLbs and both purchase flags, so an absent style
            // key below leaves style at 1 rather than at its previous value.
            clearAccount();//clear account data before login

            // Read only when present, because getLong throws on a missing key.
            if (data.has("server_millisecond")) {
                Timing.recordElapsed(data.getLong("server_millisecond"));
            }

            uid = data.optString("uid");
            tokens = data.optString("tokens");
            rong_token = data.optString("rong_token");
            header = data.optString("header");
            nickname = data.optString("nickname");
            level = data.optString("level");
            birthday = data.optString("birthday");
            city = data.optString("city");
            svip = data.optInt("svip");
            JSONObject u_ext = data.optJSONObject("u_ext");
            // A missing u_ext or biankuang object gives -1, but an object without the inner key
            // gives 0 from optInt. For example, u_ext {"biankuang":{}} stores 0.
            JSONObject biankuangObj = u_ext != null ? u_ext.optJSONObject("biankuang") : null;
            biankuang = biankuangObj != null ? (biankuangObj.optInt("user_star_beauty_biankuang")) : -1;
            JSONObject wengdeng = u_ext != null ? u_ext.optJSONObject("weideng") : null;
            weideng = wengdeng != null ? (wengdeng.optInt("user_star_beauty_weideng")) : -1;
            lbs_city = data.optString("lbs_city");
            kefuQq = data.optString("kefu_qq");
            kefuQqType = data.optInt("kefu_qq_type");
            isTeenager = data.optInt("is_teenager");
            firstLogin = data.optInt("first_login");
            // getInt throws on a missing key, hence the has checks here and for style_lbs and
            // platform_shenhe_status.
            if (data.has("style")) {
                style = data.getInt(("style"));
            }
            if (data.has("style_lbs")) {
                styleLbs = data.getInt(("style_lbs"));
            }
            if (data.has("platform_shenhe_status")) {
                setShenheStatus(data.getInt("platform_shenhe_status"));
            }
            // Unlike payingUser, these two flags are set on every login. Each is false when its
            // key is absent or not 1.
            purchasedVip = data.optInt("purchased_vip") == 1;
            purchasedYoupiao = data.optInt("purchased_youpiao") == 1;
            if (data.has("paying_user")) {
                payingUser = data.optInt("paying_user") == 1;
            }
            // clearAccount above already recreates a null helper, so this check only repeats that
            // guard.
            if (preferences == null) {
                preferences = PreferenceHelper.getInstance(context);
            }
            // The uid must be in accountInfo before setAgoraToken and setRtmToken run, because
            // their preference keys end with it. Otherwise the tokens would be stored under a key
            // without this uid, and loadAccountInfo, which appends the saved uid, would not find
            // them.
            accountInfo.setUid(uid);
            if (data.has("agora_signal_key")) {
                setAgoraToken(data.optString("agora_signal_key"));
            }
            if (data.has("rtm_token")) {
                setRtmToken(data.optString("rtm_token"));
            }
            if (data.has("remain_free_call")) {
                remainFreeCall = data.optInt("remain_free_call");
            }
            if (data.has("first_gold_charge")) {
                // getInstance returns this same instance here, since construction has already
                // finished.
                AccountManager.getInstance().setTipShown(data.optInt("first_gold_charge") == 1);
            }
            preferences.put("rong_token", rong_token);
            preferences.put("tokens", tokens);
            preferences.put("uid", uid);
            preferences.put("header", header);
            preferences.put("nickname", nickname);
            preferences.put("level", level);
            preferences.put("birthday", birthday);
            preferences.put("city", city);
            preferences.put("biankuang", biankuang);
            preferences.put("weideng", weideng);
            preferences.put("svip", svip);
            // Role 0 marks an ordinary user: updateFromBeautyResponse writes 1, and isUserRole
            // tests for 0.
            preferences.put("account_role", 0);
            preferences.put("lbs_city", lbs_city);
            preferences.apply();
            // Stored under a uid-specific key that clearAccount does not erase, so
            // isVipPurchasedLocally still answers for this uid after later logouts.
            savePurchasedVip(uid, purchasedVip);

            // The memory copy is written after the preferences. isTeenager and firstLogin go only
            // to memory and are not restored by loadAccountInfo.
            accountInfo.setHeader(header);
            accountInfo.setNickname(nickname);
            accountInfo.setUid(uid);
            accountInfo.setTokens(tokens);
            accountInfo.setLevel(level);
            accountInfo.setRong_token(rong_token);
            accountInfo.setBirthday(birthday);
            accountInfo.setCity(city);
            accountInfo.setBiankuang(biankuang);
            accountInfo.setWeideng(weideng);
            accountInfo.setSvip(svip);
            accountInfo.setRole(0);
            accountInfo.setLbs_city(lbs_city);
            accountInfo.setIsTeenager(isTeenager);
            accountInfo.setFirstLogin(firstLogin);

            onAccountChanged(true);
            // Runs after accountInfo is filled. Only a value of 1 turns youth mode on.
            YouthManager.getInstance().setYouthMode(context, isTeenager == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getShenheStatus() {
        return shenheStatus;
    }

    /**
     * Setters of this shape update memory and the matching preference key, so loadAccountInfo
     * restores the value on the next start.
     */
    public void setHeader(String header) {
        accountInfo.setHeader(header);
        preferences.put("header", header);
        preferences.apply();
    }

    public void setLevel(String level) {
        accountInfo.setLevel(level);
        preferences.put("level", level);
        preferences.apply();
    }

    public void setNickname(String nickname) {
        accountInfo.setNickname(nickname);
        preferences.put("nickname", nickname);
        preferences.apply();
    }

    /**
     * Also sets remainFreeCall to 0, so getRemainFreeCall returns 0 after any purchase path that
     * marks the user as paying.
     */
    public void setPayingUser(boolean payingUser) {
        this.payingUser = payingUser;
        this.remainFreeCall = 0;
    }

    public void setTokens(String tokens) {
        onAccountChanged(true);
        accountInfo.setTokens(tokens);
        preferences.put("tokens", tokens);
        preferences.apply();
    }

    public boolean isShenhePassed() {
        return shenheStatus == 1;
    }

    public void setLbsCity(String lbsCity) {
        accountInfo.setLbs_city(lbsCity);
        preferences.put("lbs_city", lbsCity);
        preferences.apply();
    }

    /**
     * The key ends with the current uid, so the uid must already be set. Tokens saved for other
     * uids stay under their own keys.
     */
    public void setRtmToken(String rtm_token) {
        accountInfo.setRtm_token(rtm_token);
        preferences.put("rtm_token" + accountInfo.getUid(), rtm_token);
        preferences.apply();
    }

    public boolean isPurchasedVip() {
        return purchasedVip;
    }

    public boolean isPurchasedYoupiao() {
        return purchasedYoupiao;
    }

    /**
     * True if either purchase flag is set. clearAccount resets both.
     */
    public boolean hasPurchased() {
        return this.purchasedYoupiao || this.purchasedVip;
    }

    public boolean isLogin() {
        return accountInfo.isLogin();
    }

    public boolean isPayingUser() {
        return payingUser;
    }

    public boolean isUserRole() {
        return accountInfo.getRole() == 0;
    }

    /**
     * Tears down in order: Rong logout only when its client exists and the app is initialized,
     * then RTM logout, local account data, caches, the chat-room service and heartbeat polling.
     * clearAccount writes isLogin as false again, matching setLoginState.
     */
    public void logout2() {
        if (RongIMClient.getInstance() != null && sfApplication.getInstance().isInitialized()) {
            RongIM.getInstance().logout();
        }
        stopVoipCall();
        clearAccount();
        SayHelloCache.clear();
        ChatRoomService.startWithStatus(sfApplication.getContext(), false, true);
        ChatRoomService.startWithNotification(sfApplication.getContext(), false);
        ContactedBeautyCache.release();
        HeartBeatManager.getInstance().stopPolling();
    }

    /**
     * Logs out of RTM only when VoipManager reports an active RTM login.
     */
    public void stopVoipCall() {
        if (VoipManager.getInstance().isRtmLoggedIn()) {
            VoipManager.getInstance().logoutRtm();
        }
    }

    /**
     * setSvip(1) also posts VipStateChangedEvent when purchasedVip was false, so this call can
     * post two events, with SvipPurchasedEvent always last.
     */
    public void notifyPurchaseSuccess() {
        setPayingUser(true);
        setSvip(1);
        sfApplication.postEvent(new SvipPurchasedEvent());
    }

    /**
     * The flag is set only in memory. clearAccount resets it, and loadAccountInfo does not restore
     * it.
     */
    public void notifyYoupiaoPurchased() {
        setPayingUser(true);
        this.purchasedYoupiao = true;
        PurchaseStateEvent event = new PurchaseStateEvent();
        event.purchased = true;
        sfApplication.postEvent(event);
    }

    /**
     * Rong's current-user cache is updated only when a header URL is present, since Uri.parse
     * needs one. The refresh request runs in every case.
     */
    public void refreshRongUserInfo() {
        String name = accountInfo.getNickname();
        String id = accountInfo.getUid();
        String headerUrl = accountInfo.getHeader();
        if (!TextUtils.isEmpty(headerUrl) && RongIM.getInstance() != null) {
            UserInfo userInfo = new UserInfo(id, name, Uri.parse(headerUrl));
            RongIM.getInstance().setCurrentUserInfo(userInfo);
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
        new RongCloudUserRefreshRequest(null).execute();
    }

    /**
     * Role-1 counterpart of updateFromLoginResponse. It reads beauty_uid, beauty_level and the
     * beauty-prefixed u_ext keys. It uses only opt methods, so no JSONException can arise.
     * Birthday, city, svip and isLogin keep the values clearAccount set.
     */
    public void updateFromBeautyResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        clearAccount();

        String uid = data.optString("beauty_uid");
        String tokens = data.optString("tokens");
        String rong_token = data.optString("rong_token");
        String nickname = data.optString("nickname");
        String header = data.optString("header");

        String level = data.optString("beauty_level");

        JSONObject u_ext = data.optJSONObject("u_ext");

        kefuQq = data.optString("kefu_qq");
        kefuQqType = data.optInt("kefu_qq_type");

        // Same defaults as the login path: -1 when the object is absent, 0 when the object lacks
        // its key.
        int biankuang = -1;
        int weideng = -1;
        if (u_ext != null) {
            JSONObject biankuangObj = u_ext.optJSONObject("biankuang");
            if (biankuangObj != null) {
                biankuang = biankuangObj.optInt("beauty_star_beauty_biankuang");
            }
            JSONObject wengdeng = u_ext.optJSONObject("weideng");
            if (wengdeng != null) {
                weideng = wengdeng.optInt("beauty_star_beauty_weideng");
            }
        }
        String lbs_city = data.optString("lbs_city");

        // save user info in shared preferences
        preferences.put("uid", uid);
        preferences.put("tokens", tokens);
        preferences.put("rong_token", rong_token);
        preferences.put("nickname", nickname);
        preferences.put("header", header);
        preferences.put("level", level);
        preferences.put("biankuang", biankuang);
        preferences.put("weideng", weideng);
        // Role 1 makes isUserRole return false.
        preferences.put("account_role", 1);
        preferences.put("lbs_city", lbs_city);
        preferences.apply();

        //保存用户信息到内存中
        accountInfo.setUid(uid);
        accountInfo.setTokens(tokens);
        accountInfo.setRong_token(rong_token);
        accountInfo.setNickname(nickname);
        accountInfo.setHeader(header);
        accountInfo.setLevel(level);
        accountInfo.setBiankuang(biankuang);
        accountInfo.setWeideng(weideng);
        accountInfo.setRole(1);
        accountInfo.setLbs_city(lbs_city);

    }

    public void setCity(String city) {
        accountInfo.setCity(city);
        preferences.put("city", city);
        preferences.apply();
    }

    /**
     * Uses the same uid-suffixed key scheme as setRtmToken, under agora_signal_key.
     */
    public void setAgoraToken(String agora_token) {
        accountInfo.setAgora_token(agora_token);
        preferences.put("agora_signal_key" + accountInfo.getUid(), agora_token);
        preferences.apply();
    }

    public void setRongToken(String rong_token) {
        accountInfo.setRong_token(rong_token);
        preferences.put("rong_token", rong_token);
        preferences.apply();
    }

    public int getStyle() {
        return style;
    }

    public int getStyleLbs() {
        return styleLbs;
    }

    public void setBiankuang(int biankuang) {
        accountInfo.setBiankuang(biankuang);
        preferences.put("biankuang", biankuang);
        preferences.apply();
    }

    public boolean isTipShown() {
        return tipShown;
    }

    /**
     * Within this class, only a login response sets firstLogin to 1. It is not restored from
     * preferences.
     */
    public boolean isFirstLogin() {
        return getAccountInfo().getFirstLogin() == 1;
    }

    /**
     * Reads the per-uid flag from savePurchasedVip, which survives clearAccount, unlike the
     * purchasedVip field.
     */
    public boolean isVipPurchasedLocally() {
        return preferences.getBoolean("has_purchased_vip_" + accountInfo.getUid(), false);
    }

    /**
     * 免费通话次数
     *
     * @return 0表示无可用次数
     */
    public int getRemainFreeCall() {
        return remainFreeCall;
    }

    /**
     * purchasedVip only moves from false to true here; svip 0 leaves it unchanged. Example: with
     * purchasedVip false, setSvip(1) saves the per-uid flag, posts VipStateChangedEvent and
     * releases ContactedBeautyCache. A second setSvip(1) only rewrites svip.
     */
    public void setSvip(int svip) {
        accountInfo.setSvip(svip);
        boolean original = purchasedVip;
        if (svip == 1) {
            purchasedVip = true;
            savePurchasedVip(accountInfo.getUid(), purchasedVip);
        }
        if (original != purchasedVip) {
            sfApplication.postEvent(new VipStateChangedEvent());
            ContactedBeautyCache.release();
        }
        preferences.put("svip", svip);
        preferences.apply();
    }

    public void onAuthChanged(boolean isReLogin) {
    }

    public void onAccountChanged(boolean accountUpdated) {
    }

    /**
     * Returns a fixed default link when kefuQq is empty, and the wpa form when the type is 0. For
     * any other type it returns the crm template with its QQ_NUMBER placeholder replaced by
     * kefuQq.
     */
    public String getKefuQqLink() {
        if (TextUtils.isEmpty(kefuQq)) {
            return "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
        }
        if (kefuQqType == 0) {
            return "mqqwpa://im/chat?chat_type=wpa&uin=" + kefuQq;
        }
        return "mqqwpa://im/chat?chat_type=crm&uin=QQ_NUMBER&version=1&src_type=web&web_src=http://wpa.b.qq.com".replace("QQ_NUMBER", kefuQq);
    }

    /**
     * Resets memory and the stored profile keys, plus last_login_time, sign_time and sign_id, and
     * restores the style defaults. It leaves alone the uid-suffixed token keys, the
     * has_purchased_vip_ flags, account_role, payingUser, shenheStatus, remainFreeCall, tipShown
     * and the kefu fields.
     */
    public void clearAccount() {
        if (preferences == null) {
            preferences = PreferenceHelper.getInstance(context);
        }

        accountInfo.reset();

        preferences.put("wlrk", "");
        preferences.put("level", "");
        preferences.put("nickname", "");
        preferences.put("header", "");
        preferences.put("rong_token", "");
        preferences.put("uid", "");
        preferences.put("tokens", "");
        preferences.put("birthday", "");
        preferences.put("city", "");
        preferences.put("isLogin", false);
        preferences.put("biankuang", -1);
        preferences.put("weideng", -1);
        preferences.put("svip", 0);
        preferences.put("lbs_city", "");
        preferences.put("last_login_time", "");
        preferences.put("sign_time", "");
        preferences.put("sign_id", "");
        preferences.apply();

        purchasedVip = false;
        purchasedYoupiao = false;
        style = 1;
        styleLbs = 1;
        onAccountChanged(false);
    }

    /**
     * Posts the result event in every case. Only on success does it send a short-info request for
     * the current uid.
     */
    public void notifyBuySuccess(boolean isSuccess) {
        sfApplication.postEvent(new BuyHongyanbiSuccessEvent(isSuccess));
        if (isSuccess) {
            new CommonUserShortInfoRequest(AccountManager.getInstance().getAccountInfo().getUid(), null, null).post();
        }
    }

    public void setKefuQq(String kefuQq) {
        this.kefuQq = kefuQq;
    }

    private void savePurchasedVip(String myUid, boolean purchasedVip) {
        preferences.put("has_purchased_vip_" + myUid, purchasedVip);
        preferences.apply();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setBirthday(String birthday) {
        accountInfo.setBirthday(birthday);
        preferences.put("birthday", birthday);
        preferences.apply();
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }

    /**
     * Stores the state first. false then runs logout2 and restarts the app. true runs the plugin
     * upload check, which keys its flag by the current uid.
     */
    public void setLoginState(boolean isLogin) {

        onAuthChanged(true);
        accountInfo.setIsLogin(isLogin);
        preferences.put("isLogin", isLogin);
        preferences.apply();
        if (!isLogin) {//退出登录
            getInstance().logout2();
            AppRestarter.restartApp(context);
        } else {
            uploadPluginStatus();// 上传安装的插件信息
        }
    }


    public void setPurchasedYoupiao(boolean purchasedYoupiao) {
        this.purchasedYoupiao = purchasedYoupiao;
    }

    public void setWeideng(int weideng) {
        accountInfo.setWeideng(weideng);
        preferences.put("weideng", weideng);
        preferences.apply();
    }

    public void setKefuQqType(int kefuQqType) {
        this.kefuQqType = kefuQqType;
    }

    /**
     * Unlike setSvip, this can also clear the flag. It writes the per-uid record either way and
     * posts no event.
     */
    public void setPurchasedVip(boolean isVip) {
        purchasedVip = isVip;
        savePurchasedVip(accountInfo.getUid(), purchasedVip);
    }

    public void setStyleLbs(int styleLbs) {
        this.styleLbs = styleLbs;
    }

    public void setRemainFreeCall(int remainFreeCall) {
        this.remainFreeCall = remainFreeCall;
    }

    // The names other callers use for the members above.
    public AccountInfo getUser() {
        return accountInfo;
    }

    public AccountInfo getAccount() {
        return accountInfo;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * Passing false restarts the app through setLoginState.
     */
    public void setLoggedIn(boolean isLogin) {
        setLoginState(isLogin);
    }

    public void updateAccount(JSONObject data) {
        updateFromLoginResponse(data);
    }

    public void saveUserInfo() {
        refreshRongUserInfo();
    }

    /**
     * Also sets remainFreeCall to 0 through setPayingUser.
     */
    public void setPayFinished(boolean payingUser) {
        setPayingUser(payingUser);
    }

    public void refreshAfterPurchase() {
        notifyPurchaseSuccess();
    }

    public void refreshAfterDeposit() {
        notifyBuySuccess(true);
    }
}

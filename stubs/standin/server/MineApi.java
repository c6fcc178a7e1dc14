// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's mine screens (own and other users' profiles, profile editing, photo wall, car and job
// verification, follow and fan lists, heroism and intimacy lists, trade history, host application,
// phone binding, password change, logout, settings). Profile fields beyond Store.User are kept in
// user.extra: height (int), job, income, signature, chengjiu, province, hobby (List<String>),
// photos (List<String> of urls), car_auth / id_auth (JSONObject), live_switch (int).
// There is no reviewer: photos, verifications and host applications stay "under review".
package standin.server;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MineApi {
    private static final Random random = new Random();
    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] STAR_EDGE_DAY = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};

    private MineApi() {
    }

    /** Option lists of the profile pickers; entry 0 of jobs and incomes is the "choose" entry. */
    public static Map<String, List<String>> options(StandInServer server) {
        return server.store.table("mine.options", () -> {
            Map<String, List<String>> options = new HashMap<>();
            options.put("jobs", new ArrayList<>(Arrays.asList("请选择", "学生", "IT", "金融", "教师", "医生", "销售", "自由职业")));
            options.put("incomes", new ArrayList<>(Arrays.asList("请选择", "5千以下", "5千-1万", "1万-2万", "2万以上")));
            options.put("hobbies", new ArrayList<>(Arrays.asList("电影", "音乐", "旅行", "美食", "运动", "读书", "游戏")));
            return options;
        });
    }

    /** What the invite page shares (share_page_info's "share", ActivitiesShareBean: hd_bg). */
    public static JSONObject share(StandInServer server) {
        return server.store.table("mine.share", JSONObject::new);
    }

    /** Host applications (beauty/joinapply), by mobile. */
    public static Map<String, JSONObject> joinApplications(StandInServer server) {
        return server.store.table("mine.join", ConcurrentHashMap::new);
    }

    /**
     * Records a gold change of an account for its trade history: type above 500 is gold in, 500
     * and below gold out; gold is the (positive) amount.
     */
    public static void trade(StandInServer server, String uid, String msg, int type, long gold) {
        Map<String, List<JSONObject>> log = server.store.table("mine.trades", HashMap::new);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            JSONObject row = new JSONObject().put("msg", msg).put("date", date).put("type", type)
                    .put("gold", gold).put("charge_msg", "");
            synchronized (log) {
                log.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, row);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called by the upload endpoint: a file uploaded under a photouptoken key joins its photo wall. */
    public static void photoUploaded(StandInServer server, String key) {
        String uid = photoKeys(server).remove(key);
        Store.User user = uid == null ? null : server.store.user(uid);
        if (user != null) {
            synchronized (user.extra) {
                List<String> photos = list(user, "photos");
                photos.add(CoreApi.fileUrl(server, key));
                user.extra.put("photos", photos);
            }
        }
    }

    static void register(StandInServer server) {
        Store store = server.store;
        // A profile: the caller's own without "uid", another account's with it.
        server.route("usercenterbaseV3", call -> {
            Store.User me = call.me();
            String uid = call.get("uid");
            Store.User user = uid == null || uid.isEmpty() ? me : store.user(uid);
            if (user == null) {
                throw new ApiError(201, "no such account");
            }
            if (user.banned) {
                throw new ApiError(200, "account banned");
            }
            return profile(server, user, me);
        });
        StandInServer.Endpoint update = call -> {
            Store.User me = call.me();
            for (Map.Entry<String, String> field : call.params.entrySet()) {
                updateField(server, me, field.getKey(), field.getValue());
            }
            return null;
        };
        server.route("updateuser", update);
        server.route("updateinfo", update);
        server.route("beauty/updateinfo", update);
        server.route("cfg/jobs", call -> new JSONObject().put("list", new JSONArray(options(server).get("jobs"))));
        server.route("cfg/incomes", call -> new JSONObject().put("list", new JSONArray(options(server).get("incomes"))));
        server.route("user_hobby", call -> new JSONObject().put("list", new JSONArray(options(server).get("hobbies"))));

        server.route("qiniu/photouptoken", call -> {
            Store.User me = call.me();
            String key = "photo/" + me.uid + "/" + UUID.randomUUID() + ".jpg";
            photoKeys(server).put(key, me.uid);
            return new JSONObject().put("key", key).put("token", UUID.randomUUID().toString());
        });
        server.route("deletephoto", call -> {
            Store.User me = call.me();
            int index = call.getInt("p_id", 0) - 1;
            synchronized (me.extra) {
                List<String> photos = list(me, "photos");
                if (index < 0 || index >= photos.size()) {
                    throw new ApiError(1, "no such photo");
                }
                photos.remove(index);
                me.extra.put("photos", photos);
            }
            return null;
        });

        // Car and job verification: view hands out a key and token for a new picture; add takes the
        // uploaded key (or the old one) with the name.
        verification(server, "usercar", "car_auth", "car_name", "driving_license_url", "car_token");
        verification(server, "useridentity", "id_auth", "job_name", "working_card_url", "id_token");

        server.route("common_attend_list", call -> {
            Store.User who = store.user(call.get("u_id", call.me().uid));
            return page(call, userRows(store, FeedApi.follows(store, who == null ? "" : who.uid)));
        });
        server.route("common_fans_list", call -> {
            String uid = call.get("attend_u_id", call.me().uid);
            List<String> fans = new ArrayList<>();
            for (Map.Entry<String, Set<String>> entry : FeedApi.followTable(store).entrySet()) {
                if (entry.getValue().contains(uid)) {
                    fans.add(entry.getKey());
                }
            }
            return page(call, userRows(store, fans));
        });
        // Hosts the caller gave gifts to: by gold given (heroism), or by intimacy level.
        server.route("haoqilists_v3", call -> page(call, giftedHosts(server, call.me())));
        server.route("qinmifriend_v3", call -> {
            List<JSONObject> rows = giftedHosts(server, call.me());
            rows.sort((a, b) -> b.optJSONObject("qinmi_data").optInt("level") - a.optJSONObject("qinmi_data").optInt("level"));
            return page(call, rows);
        });

        // Gold changes of the caller, newest first, optionally of one month ("yyyy" + "M").
        server.route("usertradehistory", call -> {
            Map<String, List<JSONObject>> log = store.table("mine.trades", HashMap::new);
            String month = call.get("date");
            List<JSONObject> rows = new ArrayList<>();
            synchronized (log) {
                for (JSONObject row : log.getOrDefault(call.me().uid, new ArrayList<>())) {
                    String date = row.getString("date");
                    if (month == null || month.equals(date.substring(0, 4) + Integer.parseInt(date.substring(5, 7)))) {
                        rows.add(row);
                    }
                }
            }
            return page(call, rows);
        });

        // Phone binding: checkmobile succeeds for a registered phone; jsdb_s sends the code.
        server.route("checkmobile", call -> {
            if (store.byAccount(call.require("mobile")) == null) {
                throw new ApiError(9, "该手机号未注册");
            }
            return null;
        });
        server.route("jsdb_s", call -> sendCode(server, call.require("mobile")));
        server.route("useraccountbind", call -> {
            Store.User me = call.me();
            String mobile = call.require("mobile");
            checkCode(server, mobile, call.require("code"));
            Store.User owner = store.byAccount(mobile);
            if (owner != null && owner != me) {
                throw new ApiError(11, "该手机号已注册");
            }
            me.phone = mobile;
            me.password = null;
            me.extra.put("password_md5", call.require("password"));
            AccountApi.smsCodes(server).remove(mobile);
            return null;
        });
        server.route("useraccountbind/status", call -> {
            Store.User me = call.me();
            return new JSONObject().put("mobile", me.phone == null || me.phone.isEmpty() ? 0 : 1);
        });
        StandInServer.Endpoint setPassword = call -> {
            Store.User me = call.me();
            if (!call.require("oldpassword").equals(AccountApi.passwordHash(me))) {
                throw new ApiError(3, "原密码错误");
            }
            me.password = null;
            me.extra.put("password_md5", call.require("password"));
            return null;
        };
        server.route("setnewpwd", setPassword);
        server.route("beauty/setnewpwd", setPassword);
        // The session ends: its token stops working.
        StandInServer.Endpoint logout = call -> {
            store.newSession(call.me());
            return new JSONObject().put("msg", "ok");
        };
        server.route("logout", logout);
        server.route("beauty/logout", logout);
        server.route("app/score", call -> new JSONObject().put("url", server.base() + "web/appscore"));
        // The pages of settings and about: the rating, help and charges pages, the articles
        // (article?id=<id>) and the privacy pages, kept in the page store under those names.
        Map<String, String> pages = FeedApi.pages(server);
        pages.put("appscore", "<html><head><title>给我们评分</title></head><body>喜欢红颜就给我们五星好评吧</body></html>");
        pages.put("huafeishuoming", "<html><head><title>话费说明</title></head><body>视频和语音通话按分钟扣除红颜币</body></html>");
        pages.put("bangzhushuoming", "<html><head><title>帮助说明</title></head><body>遇到问题请在设置里提交意见反馈</body></html>");
        pages.put("article?id=1", "<html><head><title>用户协议</title></head><body>注册和使用红颜即表示同意本协议</body></html>");
        pages.put("article?id=3", "<html><head><title>服务协议</title></head><body>红颜为用户提供交友和通话服务</body></html>");
        pages.put("article?id=8", "<html><head><title>使用帮助</title></head><body>在推荐页关注喜欢的主播</body></html>");
        for (String name : new String[]{"appscore", "huafeishuoming", "bangzhushuoming"}) {
            FeedApi.routePage(server, name);
        }
        server.routeRaw("article", (call, exchange) -> FeedApi.sendPage(exchange, pages.get("article?id=" + call.get("id"))));
        // The privacy policy and user agreement (PrivacyBean), at privacy and agreement.
        pages.put("privacy", "<html><head><title>隐私政策</title></head><body>红颜只在提供服务所需的范围内使用你的信息</body></html>");
        pages.put("agreement", "<html><head><title>用户协议</title></head><body>使用红颜前请阅读并同意本协议</body></html>");
        for (String name : new String[]{"privacy", "agreement"}) {
            server.routeRaw(name, (call, exchange) -> FeedApi.sendPage(exchange, pages.get(name)));
        }
        server.route("share_page_info", call -> {
            JSONObject share = share(server);
            synchronized (share) {
                return share.length() == 0 ? null : new JSONObject().put("share", new JSONObject(share.toString()));
            }
        });
        server.route("user/liveswitch", call -> {
            Store.User me = call.me();
            String action = call.require("switch");
            if (!action.equals("get")) {
                me.extra.put("live_switch", action.equals("1") ? 1 : 0);
            }
            return new JSONObject().put("switch", FeedApi.intOf(me, "live_switch", 1));
        });

        // Host application: code check, then the application, whose video goes up under its key.
        server.route("beauty/checkcode", call -> {
            checkCode(server, call.require("mobile"), call.require("code"));
            return new JSONObject().put("msg", "ok");
        });
        server.route("beauty/joinapply", call -> {
            String mobile = call.require("mobile");
            checkCode(server, mobile, call.require("code"));
            if (store.byAccount(mobile) != null) {
                throw new ApiError(11, "该手机号已注册");
            }
            String key = "join/" + mobile + "/" + UUID.randomUUID() + ".mp4";
            joinApplications(server).put(mobile, new JSONObject().put("name", call.require("name"))
                    .put("mobile", mobile).put("password", call.require("password"))
                    .put("invite_code", call.get("invite_code", "")).put("key", key).put("status", "pending"));
            return new JSONObject().put("key", key).put("token", UUID.randomUUID().toString());
        });
    }

    /** A profile as usercenterbaseV3 carries it (UserBean), seen by the viewer. */
    static JSONObject profile(StandInServer server, Store.User user, Store.User viewer) throws Exception {
        Store store = server.store;
        LocalDate born = birthday(user.birthday);
        JSONObject profile = new JSONObject()
                .put("uid", user.uid)
                .put("nickname", user.nickname)
                .put("header", user.header)
                .put("age", String.valueOf(age(user.birthday)))
                // as a date, which the editor's picker reads (java.sql.Date.valueOf)
                .put("birthday", born == null ? user.birthday : born.toString())
                .put("height", String.valueOf(FeedApi.intOf(user, "height", 0)))
                .put("job", FeedApi.textOf(user, "job"))
                .put("income", FeedApi.textOf(user, "income"))
                .put("star", star(user.birthday))
                .put("province", FeedApi.textOf(user, "province"))
                .put("city", user.city)
                .put("signature", FeedApi.textOf(user, "signature"))
                .put("chengjiu", FeedApi.textOf(user, "chengjiu"))
                .put("expire_time", expireTime(user))
                .put("like_label", tagNames(server, user, 1))
                .put("talk_label", tagNames(server, user, 2))
                .put("hobby", new JSONArray(list(user, "hobby")))
                .put("level", Integer.parseInt(user.level))
                .put("gold", user.gold)
                .put("attent_num", FeedApi.follows(store, user.uid).size())
                .put("fans_num", FeedApi.fansOf(store, user.uid))
                .put("if_attend", FeedApi.follows(store, viewer.uid).contains(user.uid) ? 1 : 0)
                .put("is_others_in_myblacklist", FeedApi.blacklist(store, viewer.uid).contains(user.uid) ? 1 : 0)
                .put("car_id", auth(user, "car_auth", "car_name"))
                .put("id_card", auth(user, "id_auth", "job_name"))
                .put("svip_remain", MoneyApi.svipRemain(user))
                .put("u_ext", user.loginJson().get("u_ext"))
                .put("qinmi_data", new JSONObject().put("level", qinmiLevel(given(server, viewer.uid, user.uid))));
        // Heroism: the gold the account gave in gifts; a level takes 1000 more per step.
        long exp = 0;
        for (long gold : givenByHost(server, user.uid).values()) {
            exp += gold;
        }
        profile.put("exp", exp).put("next_exp", (Integer.parseInt(user.level) + 1) * 1000);
        // The gifts the account gave, counted by gift; no medals are kept.
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        int sum = 0;
        for (JSONObject gift : giftsFrom(server, user.uid)) {
            counts.merge(gift.optInt("gift_id"), Math.max(1, gift.optInt("count")), Integer::sum);
            sum += Math.max(1, gift.optInt("count"));
        }
        JSONArray giftList = new JSONArray();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            giftList.put(new JSONObject().put("gift_id", count.getKey()).put("num", count.getValue()));
        }
        profile.put("gift_list_v2", new JSONObject().put("gift_num_sum", sum).put("gift_list", giftList))
                .put("medal", new JSONArray());
        JSONArray photos = new JSONArray();
        List<String> urls = list(user, "photos");
        for (int i = 0; i < urls.size(); i++) {
            photos.put(new JSONObject().put("p_id", i + 1).put("src", urls.get(i))
                    .put("src_lit", urls.get(i)).put("verify_status", 0));
        }
        return profile.put("photos", photos);
    }

    /** Saves one field that updateuser / updateinfo carries; job and income come as option indexes. */
    private static void updateField(StandInServer server, Store.User user, String key, String value) {
        switch (key) {
            case "nickname":
                user.nickname = value;
                break;
            case "birthday":
                user.birthday = value;
                break;
            case "city":
                user.city = value;
                break;
            case "height":
                user.extra.put("height", Integer.parseInt(value.trim()));
                break;
            case "job":
            case "income":
                List<String> options = options(server).get(key.equals("job") ? "jobs" : "incomes");
                int index = Integer.parseInt(value.trim());
                if (index < 1 || index >= options.size()) {
                    throw new ApiError(1, "no such option");
                }
                user.extra.put(key, options.get(index));
                break;
            case "hobby":
                List<String> names = new ArrayList<>();
                for (String position : value.split(",")) {
                    names.add(options(server).get("hobbies").get(Integer.parseInt(position.trim())));
                }
                user.extra.put("hobby", names);
                break;
            case "signature":
            case "chengjiu":
            case "province":
            case "hide_give":
                user.extra.put(key, value);
                break;
            default:
                // tokens and ciphers of the request itself
                break;
        }
    }

    private static void verification(StandInServer server, String path, String field, String nameKey,
                                     String urlKey, String tokenKey) {
        server.route(path + "/view", call -> {
            Store.User me = call.me();
            JSONObject auth = (JSONObject) me.extra.get(field);
            String key = path + "/" + me.uid + "/" + UUID.randomUUID() + ".jpg";
            JSONObject reply = new JSONObject().put(tokenKey, UUID.randomUUID().toString()).put("key", key)
                    .put("is_check", auth == null ? -1 : auth.getInt("is_check"));
            if (auth != null) {
                reply.put(nameKey, auth.getString("name")).put("old_key", auth.getString("key"))
                        .put(urlKey, CoreApi.fileUrl(server, auth.getString("key")));
            }
            return reply;
        });
        server.route(path + "/add", call -> {
            Store.User me = call.me();
            String key = call.require("key");
            JSONObject old = (JSONObject) me.extra.get(field);
            if (!CoreApi.files(server).containsKey(key) && (old == null || !key.equals(old.getString("key")))) {
                throw new ApiError(1, "请先上传图片");
            }
            me.extra.put(field, new JSONObject().put("name", call.require(nameKey)).put("key", key).put("is_check", 0));
            return new JSONObject().put("msg", "已提交审核");
        });
    }

    /** A verification as the profile carries it: status 0 none, 1 under review (msg: the name). */
    private static JSONObject auth(Store.User user, String field, String nameKey) throws Exception {
        JSONObject auth = (JSONObject) user.extra.get(field);
        return new JSONObject().put("status", auth == null ? 0 : 1).put("msg", auth == null ? "" : auth.getString("name"));
    }

    private static Map<String, String> photoKeys(StandInServer server) {
        return server.store.table("mine.photo_keys", ConcurrentHashMap::new);
    }

    /** One page of rows as the app's pagers read it: {page: {current_page, last_page, list}}. */
    private static JSONObject page(Call call, List<JSONObject> rows) throws Exception {
        int size = Math.max(1, call.getInt("pagesize", 10));
        int page = Math.max(1, call.getInt("page", 1));
        int lastPage = (rows.size() + size - 1) / size;
        return new JSONObject().put("page", new JSONObject().put("current_page", page).put("last_page", lastPage)
                .put("list", new JSONArray(FeedApi.page(rows, page, size))));
    }

    /** Rows of a follow or fan list (UserGirlBean). */
    private static List<JSONObject> userRows(Store store, Collection<String> uids) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String uid : uids) {
            Store.User user = store.user(uid);
            if (user != null) {
                rows.add(new JSONObject().put("u_id", user.uid).put("nickname", user.nickname)
                        .put("header", user.header).put("role", user.role).put("svip", user.svip)
                        .put("u_ext", user.loginJson().get("u_ext")));
            }
        }
        return rows;
    }

    /** Hosts the account gave gifts to (BeautyBean), most gold first. */
    private static List<JSONObject> giftedHosts(StandInServer server, Store.User me) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Long> entry : givenByHost(server, me.uid).entrySet()) {
            Store.User host = server.store.user(entry.getKey());
            if (host != null) {
                rows.add(new JSONObject().put("beauty_uid", host.uid).put("nickname", host.nickname)
                        .put("header", host.header).put("haoqizhi", entry.getValue())
                        .put("qinmi_data", new JSONObject().put("level", qinmiLevel(entry.getValue()))));
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("haoqizhi"), a.optLong("haoqizhi")));
        return rows;
    }

    /** The gifts the account sent (feed's gift_log rows: gold is the gift's unit price). */
    private static List<JSONObject> giftsFrom(StandInServer server, String uid) {
        List<JSONObject> log = server.store.table("gift_log", ArrayList::new);
        List<JSONObject> sent = new ArrayList<>();
        synchronized (log) {
            for (JSONObject gift : log) {
                if (uid.equals(gift.optString("from"))) {
                    sent.add(gift);
                }
            }
        }
        return sent;
    }

    /** Gold the account gave in gifts, by receiver. */
    private static Map<String, Long> givenByHost(StandInServer server, String uid) {
        Map<String, Long> given = new LinkedHashMap<>();
        for (JSONObject gift : giftsFrom(server, uid)) {
            given.merge(gift.optString("to"), gift.optLong("gold") * Math.max(1, gift.optInt("count")), Long::sum);
        }
        return given;
    }

    private static long given(StandInServer server, String from, String to) {
        return givenByHost(server, from).getOrDefault(to, 0L);
    }

    /** Intimacy level: 0 without gifts, then one level per 1000 gold given, at most 10. */
    private static int qinmiLevel(long gold) {
        return gold <= 0 ? 0 : (int) Math.min(10, 1 + gold / 1000);
    }

    private static JSONArray tagNames(StandInServer server, Store.User user, int type) throws Exception {
        JSONArray names = new JSONArray();
        Object ids = user.extra.get("labels_" + type);
        JSONArray tags = AccountApi.tags(server).get(type);
        if (ids != null && tags != null) {
            for (String id : ids.toString().split(",")) {
                for (int i = 0; i < tags.length(); i++) {
                    if (id.trim().equals(String.valueOf(tags.getJSONObject(i).optInt("id")))) {
                        names.put(tags.getJSONObject(i).optString("content"));
                    }
                }
            }
        }
        return names;
    }

    /**
     * The birthday as a date: "yyyy-M-d" (padded or not, as the profile editor sends it), or epoch
     * seconds as registration stores it (negative before 1970).
     */
    private static LocalDate birthday(String text) {
        try {
            return text.matches("-?\\d{6,}") ? Instant.ofEpochSecond(Long.parseLong(text)).atOffset(ZoneOffset.ofHours(8)).toLocalDate()
                    : LocalDate.parse(text, java.time.format.DateTimeFormatter.ofPattern("u-M-d"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int age(String text) {
        LocalDate date = birthday(text);
        return date == null || date.isAfter(LocalDate.now()) ? 0 : java.time.Period.between(date, LocalDate.now()).getYears();
    }

    private static String star(String text) {
        LocalDate date = birthday(text);
        if (date == null) {
            return "";
        }
        MonthDay day = MonthDay.from(date);
        int month = day.getMonthValue();
        return STARS[day.getDayOfMonth() < STAR_EDGE_DAY[month - 1] ? month - 1 : month];
    }

    private static String expireTime(Store.User user) {
        if (Boolean.TRUE.equals(user.extra.get("svip_forever"))) {
            return "永久会员";
        }
        long until = (Long) user.extra.getOrDefault("svip_until", 0L);
        return until <= System.currentTimeMillis() ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(until)) + "到期";
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Store.User user, String key) {
        Object value = user.extra.get(key);
        return value instanceof Collection ? new ArrayList<>((Collection<String>) value) : new ArrayList<>();
    }

    private static JSONObject sendCode(StandInServer server, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(12, "手机号格式不正确");
        }
        AccountApi.smsCodes(server).put(mobile, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject();
    }

    private static void checkCode(StandInServer server, String mobile, String code) {
        if (!code.equals(AccountApi.smsCodes(server).get(mobile))) {
            throw new ApiError(8, "验证码错误");
        }
    }
}

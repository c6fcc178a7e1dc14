// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's feed screens (host lists, host and user profiles, follows, visitors, star ranking,
// adverts, broadcasts, search, feedback, reports, web pages). Hosts are the role-1 accounts; their
// profile fields beyond Store.User are kept in user.extra: intro, busy_status (int), online (int),
// height (int), job, zodiac, call_probability, labels / talk_labels (List<String>), photos /
// videos (List<String> of urls), text_price / voice_price / video_price (int gold, -1 = refused).
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedApi {
    static final int PAGE_SIZE = 10;

    private FeedApi() {
    }

    /** Routes the feed endpoints; tests call it again to undo a route they changed. */
    public static void register(StandInServer server) {
        Store store = server.store;
        // type 0 recommended (online first), 1 newcomers (newest first), 2 nearby (caller's city)
        StandInServer.Endpoint beautyList = call -> {
            List<Store.User> hosts = hosts(store, call.getInt("type", 0), call.user);
            int page = call.getInt("page", 1);
            JSONArray list = new JSONArray();
            for (Store.User host : page(hosts, page, PAGE_SIZE)) {
                list.put(beautyItem(host));
            }
            return new JSONObject().put("list", list).put("isLastPage", page * PAGE_SIZE >= hosts.size() ? 1 : 0)
                    .put("nextPage", String.valueOf(page + 1));
        };
        server.route("beauty_listsV3", beautyList);
        server.route("beauty_lists_adsh", beautyList);
        server.route("beauty_detail", call -> girl(store, host(store, call.require("beauty_uid")), call.user));
        // A host's photos (type 1) and videos (type 0), photos first.
        server.route("beauty_media_page", call -> {
            Store.User host = host(store, call.require("beauty_uid"));
            List<JSONObject> media = new ArrayList<>();
            for (String url : listOf(host, "photos")) {
                media.add(new JSONObject().put("type", 1).put("id", media.size() + 1)
                        .put("src", new JSONObject().put("source", url).put("lit", url)));
            }
            for (String url : listOf(host, "videos")) {
                media.add(new JSONObject().put("type", 0).put("id", media.size() + 1)
                        .put("src", new JSONObject().put("source", url).put("lit", url)));
            }
            int size = Math.max(1, call.getInt("page_size", PAGE_SIZE));
            int lastPage = Math.max(1, (media.size() + size - 1) / size);
            return new JSONObject().put("page", new JSONObject()
                    .put("list", new JSONArray(page(media, call.getInt("page", 1), size))).put("last_page", lastPage));
        });
        // The host's introduction video: her first video, with her introduction as its text.
        server.route("beauty_auth_video", call -> {
            Store.User host = host(store, call.require("beauty_uid"));
            List<String> videos = listOf(host, "videos");
            if (videos.isEmpty()) {
                throw new ApiError(1, "no video");
            }
            return beautyItem(host).put("beauty_uid", Integer.parseInt(host.uid)).put("video_url", videos.get(0))
                    .put("video_cover_url", host.header).put("content", textOf(host, "intro"));
        });
        // The users who gave the host most gold in gifts.
        server.route("honey_top", call -> {
            Store.User host = host(store, call.require("beauty_uid"));
            JSONArray list = new JSONArray();
            for (String uid : givers(store, host.uid).keySet()) {
                Store.User giver = store.user(uid);
                if (giver != null) {
                    list.put(new JSONObject().put("uid", giver.uid).put("nickname", giver.nickname)
                            .put("header", giver.header).put("vip", giver.svip));
                }
            }
            return new JSONObject().put("list", list).put("count", list.length());
        });
        // Follows or unfollows, whichever the caller is not doing yet.
        server.route("attention", call -> {
            Store.User me = call.me();
            String target = call.require("uid");
            if (store.user(target) == null) {
                throw new ApiError(201, "no such account");
            }
            Set<String> mine = follows(store, me.uid);
            boolean followed;
            synchronized (FeedApi.class) {
                followed = !mine.remove(target) && mine.add(target);
            }
            if (followed) {
                // the new-fans badge of the followed account
                io.rong.imlib.ImStandInHub.deliver(me.uid, target, io.rong.imlib.model.Conversation.ConversationType.SYSTEM,
                        io.rong.imlib.ImStandInHub.decode("HY:newFansAdded", "{\"count\":1}"));
            }
            return new JSONObject().put("attention", followed ? 1 : 0);
        });
        // A user's profile as a host sees it; the host is recorded as the user's visitor.
        server.route("common_user_info", call -> {
            Store.User me = call.me();
            Store.User user = store.user(call.get("uid", me.uid));
            if (user == null) {
                throw new ApiError(201, "no such account");
            }
            if (user.banned) {
                throw new ApiError(200, "account banned");
            }
            if (me.role == 1 && user != me) {
                synchronized (FeedApi.class) {
                    visits(store, user.uid).remove(me.uid);
                    visits(store, user.uid).put(me.uid, System.currentTimeMillis());
                }
            }
            return MineApi.profile(server, user, me);
        });
        // The hosts who opened the caller's profile, the latest first.
        server.route("beauty_visited", call -> {
            Store.User me = call.me();
            List<Map.Entry<String, Long>> entries;
            synchronized (FeedApi.class) {
                entries = new ArrayList<>(visits(store, me.uid).entrySet());
            }
            JSONArray list = new JSONArray();
            for (int i = entries.size() - 1; i >= 0; i--) {
                Store.User host = store.user(entries.get(i).getKey());
                list.put(new JSONObject().put("beauty_uid", host.uid).put("nickname", host.nickname)
                        .put("header", host.header)
                        .put("time", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(entries.get(i).getValue()))));
            }
            return new JSONObject().put("viewer_count", list.length()).put("list", list);
        });
        // Users for the hosts' recommend tab, newest first.
        server.route("recommend_users", call -> {
            List<Store.User> users = new ArrayList<>(store.users(0));
            java.util.Collections.reverse(users);
            users.removeIf(u -> u.banned);
            int page = call.getInt("page", 1);
            JSONArray list = new JSONArray();
            for (Store.User user : page(users, page, PAGE_SIZE)) {
                list.put(new JSONObject().put("uid", user.uid).put("nickname", user.nickname)
                        .put("header", user.header).put("age", age(user)).put("city", user.city));
            }
            JSONObject data = new JSONObject().put("list", list).put("is_last_page", page * PAGE_SIZE >= users.size() ? 1 : 0);
            List<JSONObject> ads = adverts(server, "recommend_users");
            return ads.isEmpty() ? data : data.put("advert", new JSONObject().put("advert", new JSONArray(ads)));
        });
        // The broadcasts posted since the caller last asked.
        server.route("broadcast", call -> {
            Store.User me = call.me();
            List<JSONObject> all = broadcasts(server);
            Map<String, Integer> seen = store.table("feed.broadcast_seen", HashMap::new);
            synchronized (all) {
                int from = seen.getOrDefault(me.uid, 0);
                seen.put(me.uid, all.size());
                return new JSONObject().put("list", new JSONArray(all.subList(Math.min(from, all.size()), all.size())));
            }
        });
        server.route("advert", call -> new JSONObject().put("advert", new JSONArray(adverts(server, call.get("type", "0"))))
                .put("ratio", advertRatio(server, call.get("type", "0"))));
        server.route("search_beauty", call -> search(store, 1, call.require("keyword")));
        server.route("search_user", call -> search(store, 0, call.require("keyword")));
        server.route("feedback", call -> {
            Store.User me = call.me();
            List<JSONObject> feedback = store.table("feed.feedback", ArrayList::new);
            synchronized (feedback) {
                feedback.add(new JSONObject().put("uid", me.uid).put("content", call.require("content")));
            }
            return null;
        });
        server.route("report", call -> {
            Store.User me = call.me();
            if (store.user(call.require("target_id")) == null) {
                throw new ApiError(201, "no such account");
            }
            List<JSONObject> reports = store.table("feed.reports", ArrayList::new);
            synchronized (reports) {
                reports.add(new JSONObject().put("uid", me.uid).put("target_id", call.get("target_id"))
                        .put("reason", call.require("reason")).put("content", call.get("content", "")));
            }
            return null;
        });
        starRanking(server);
        // Pages the app opens in its web view, as web/<name>.
        for (Map.Entry<String, String> page : pages(server).entrySet()) {
            routePage(server, page.getKey());
        }
    }

    /** The star ranking: this and last week's gift activities, and the hosts' gift counts in them. */
    private static void starRanking(StandInServer server) {
        Store store = server.store;
        server.route("star_beauty_short_info", call -> {
            JSONObject acts = starActivities(server);
            JSONObject info = new JSONObject().put("h5_url", server.base() + "web/star_rule");
            for (String week : new String[]{"this_week_star_gift", "last_week_star_gift"}) {
                JSONObject act = acts.optJSONObject(week);
                info.put(week, new JSONObject().put("activity_id", act == null ? 0 : act.optInt("activity_id"))
                        .put("gift_ids", act == null ? new JSONArray() : act.optJSONArray("gift_ids"))
                        .put("if_this_week", week.startsWith("this") ? 1 : 0));
            }
            List<JSONObject> ads = adverts(server, "star_beauty");
            return ads.isEmpty() ? info : info.put("advert", new JSONArray().put(new JSONObject().put("advert", new JSONArray(ads))));
        });
        // Rows of [host, the user who gave that host most of the gift], by gifts received.
        server.route("star_beauty_activity_list_v3", call -> {
            int giftId = call.getInt("gift_id", 0);
            boolean thisWeek = call.getInt("if_this_week", 1) == 1;
            JSONObject act = starActivities(server).optJSONObject(thisWeek ? "this_week_star_gift" : "last_week_star_gift");
            if (act == null || act.optInt("activity_id") != call.getInt("activity_id", -1)) {
                throw new ApiError(1, "no such activity");
            }
            Map<String, Map<String, Integer>> byHost = new LinkedHashMap<>();
            for (JSONObject gift : giftLog(store)) {
                if (gift.optInt("gift_id") == giftId && inWeek(gift.optLong("time", System.currentTimeMillis()), thisWeek)) {
                    byHost.computeIfAbsent(gift.optString("to"), k -> new LinkedHashMap<>())
                            .merge(gift.optString("from"), gift.optInt("count", 1), Integer::sum);
                }
            }
            List<Map.Entry<String, Map<String, Integer>>> rows = new ArrayList<>(byHost.entrySet());
            rows.sort((a, b) -> sum(b.getValue()) - sum(a.getValue()));
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Map<String, Integer>> row : rows) {
                Map.Entry<String, Integer> top = null;
                for (Map.Entry<String, Integer> giver : row.getValue().entrySet()) {
                    if (top == null || giver.getValue() > top.getValue()) {
                        top = giver;
                    }
                }
                list.put(new JSONArray().put(rankUser(store.user(row.getKey()), sum(row.getValue())))
                        .put(rankUser(store.user(top.getKey()), top.getValue())));
            }
            return new JSONObject().put("list", list);
        });
    }

    private static int sum(Map<String, Integer> counts) {
        int sum = 0;
        for (int count : counts.values()) {
            sum += count;
        }
        return sum;
    }

    private static boolean inWeek(long time, boolean thisWeek) {
        WeekFields week = WeekFields.of(Locale.CHINA);
        LocalDate day = java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        LocalDate start = LocalDate.now().with(week.dayOfWeek(), 1).minusWeeks(thisWeek ? 0 : 1);
        return !day.isBefore(start) && day.isBefore(start.plusWeeks(1));
    }

    private static JSONObject rankUser(Store.User user, int giftSum) throws Exception {
        return new JSONObject().put("uid", user.uid).put("nickname", user.nickname).put("header", user.header)
                .put("svip", user.svip).put("role", user.role).put("level", Integer.parseInt(user.level))
                .put("gift_sum", giftSum);
    }

    /**
     * The star activities, which tests set: "this_week_star_gift" and "last_week_star_gift", each
     * {activity_id, gift_ids: [..]} (none: no activity that week).
     */
    public static JSONObject starActivities(StandInServer server) {
        return server.store.table("feed.star_activities", JSONObject::new);
    }

    /** Adverts by position ("advert" type number, or a screen's name), which tests set. */
    public static List<JSONObject> adverts(StandInServer server, String position) {
        Map<String, List<JSONObject>> table = server.store.table("feed.adverts", java.util.concurrent.ConcurrentHashMap::new);
        return table.computeIfAbsent(position, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** The width and height {w, h} of a position's advert pictures (3:1 banners unless a test sets it). */
    public static JSONObject advertRatio(StandInServer server, String position) {
        Map<String, JSONObject> table = server.store.table("feed.advert_ratios", java.util.concurrent.ConcurrentHashMap::new);
        return table.computeIfAbsent(position, k -> {
            try {
                return new JSONObject().put("w", 3).put("h", 1);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Broadcast banners {content, ext: {beauty_uid, uid}}, in the order they were posted. */
    public static List<JSONObject> broadcasts(StandInServer server) {
        return server.store.table("feed.broadcasts", ArrayList::new);
    }

    /**
     * Web pages by name (served as web/<name>, and MineApi's articles as article?id=<id>); a page
     * added after start needs routePage.
     */
    public static Map<String, String> pages(StandInServer server) {
        return server.store.table("feed.pages", () -> {
            Map<String, String> pages = new java.util.concurrent.ConcurrentHashMap<>();
            pages.put("star_rule", "<html><head><title>星妹妹规则</title></head><body>每周按收到的活动礼物数排名</body></html>");
            return pages;
        });
    }

    /** Serves pages(server).get(name) as the HTML page web/<name>. */
    public static void routePage(StandInServer server, String name) {
        server.routeRaw("web/" + name, (call, exchange) -> sendPage(exchange, pages(server).get(name)));
    }

    /** Sends the HTML page; a missing (null) page is a 404. */
    static void sendPage(HttpExchange exchange, String html) throws IOException {
        StandInServer.send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject search(Store store, int role, String keyword) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.User user : store.users(role)) {
            if (!user.banned && (user.uid.equals(keyword) || user.nickname.contains(keyword))) {
                list.put(new JSONObject().put("uid", user.uid).put("nickname", user.nickname).put("header", user.header));
            }
        }
        return new JSONObject().put("list", list);
    }

    /** The hosts a list of the given type shows to the viewer, in its order. */
    static List<Store.User> hosts(Store store, int type, Store.User viewer) {
        List<Store.User> hosts = new ArrayList<>();
        for (Store.User host : store.users(1)) {
            if (!host.banned && (type != 2 || viewer == null || viewer.city.isEmpty() || viewer.city.equals(host.city))) {
                hosts.add(host);
            }
        }
        if (type == 1) {
            java.util.Collections.reverse(hosts);
        } else if (type == 0) {
            hosts.sort((a, b) -> intOf(b, "online", 0) - intOf(a, "online", 0));
        }
        return hosts;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static Store.User host(Store store, String uid) {
        Store.User host = store.user(uid);
        if (host == null || host.role != 1) {
            throw new ApiError(201, "no such host");
        }
        if (host.banned) {
            throw new ApiError(200, "account banned");
        }
        return host;
    }

    static int age(Store.User user) {
        return MineApi.age(user.birthday);
    }

    static int intOf(Store.User user, String key, int fallback) {
        Object value = user.extra.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    static String textOf(Store.User user, String key) {
        Object value = user.extra.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    static List<String> listOf(Store.User user, String key) {
        Object value = user.extra.get(key);
        return value instanceof Collection ? new ArrayList<>((Collection<String>) value) : new ArrayList<>();
    }

    /** An entry of a host list (BeautyItemBean). */
    static JSONObject beautyItem(Store.User host) throws Exception {
        return new JSONObject()
                .put("id", Integer.parseInt(host.uid))
                .put("nickname", host.nickname)
                .put("header_url", host.header)
                .put("age", age(host))
                .put("height", intOf(host, "height", 0))
                .put("text_introduction", textOf(host, "intro"))
                .put("signature", textOf(host, "intro"))
                .put("busy_status", intOf(host, "busy_status", 0))
                .put("online", intOf(host, "online", 0))
                .put("can_talk", 1)
                .put("distance", host.city)
                .put("beautylevel", Integer.parseInt(host.level));
    }

    /** A host's profile as the viewer sees it (GirlBean). */
    static JSONObject girl(Store store, Store.User host, Store.User viewer) throws Exception {
        JSONObject girl = beautyItem(host);
        girl.remove("id");
        int videoPrice = intOf(host, "video_price", 0);
        int voicePrice = intOf(host, "voice_price", 0);
        return girl.put("uid", Integer.parseInt(host.uid))
                .put("beauty_uid", host.uid)
                .put("header", host.header)
                .put("city", host.city)
                .put("birthday", host.birthday)
                .put("level", Integer.parseInt(host.level))
                .put("svip", host.svip)
                .put("job", textOf(host, "job"))
                .put("zodiac_sign", textOf(host, "zodiac"))
                .put("call_probability", textOf(host, "call_probability"))
                .put("attention", viewer != null && follows(store, viewer.uid).contains(host.uid) ? 1 : 0)
                .put("attention_num", fansOf(store, host.uid))
                .put("beauty_fans_num", fansOf(store, host.uid))
                .put("is_others_in_myblacklist", viewer != null && blacklist(store, viewer.uid).contains(host.uid) ? 1 : 0)
                .put("is_in_others_blacklist", viewer != null && blacklist(store, host.uid).contains(viewer.uid) ? 1 : 0)
                .put("special_label", new JSONArray(listOf(host, "labels")))
                .put("talk_label", new JSONArray(listOf(host, "talk_labels")))
                .put("pic_count", listOf(host, "photos").size())
                .put("video_count", listOf(host, "videos").size())
                .put("beauty_talk_status", new JSONObject().put("can_video", videoPrice >= 0 ? 1 : 0)
                        .put("can_voice", voicePrice >= 0 ? 1 : 0))
                .put("price_info", new JSONObject()
                        .put("new_text_gold", price(intOf(host, "text_price", 0), "条"))
                        .put("new_voice_gold", price(voicePrice, "分钟"))
                        .put("new_video_gold", price(videoPrice, "分钟")));
    }

    static String price(int gold, String unit) {
        return gold < 0 ? "" : gold + "金币/" + unit;
    }

    /** The gifts sent (calls' sendgift appends them): {from, to, gift_id, name, count, gold, img, time}. */
    static List<JSONObject> giftLog(Store store) {
        List<JSONObject> log = store.table("gift_log", ArrayList::new);
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The users who gave a host gifts, by the gold they gave, most first. */
    static Map<String, Long> givers(Store store, String hostUid) {
        Map<String, Long> gold = new HashMap<>();
        for (JSONObject gift : giftLog(store)) {
            if (hostUid.equals(gift.optString("to"))) {
                gold.merge(gift.optString("from"), (long) gift.optInt("gold") * gift.optInt("count", 1), Long::sum);
            }
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(gold.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        Map<String, Long> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    static int fansOf(Store store, String uid) {
        int count = 0;
        synchronized (FeedApi.class) {
            for (Set<String> followed : followTable(store).values()) {
                if (followed.contains(uid)) {
                    count++;
                }
            }
        }
        return count;
    }

    static Map<String, Set<String>> followTable(Store store) {
        return store.table("follows", HashMap::new);
    }

    /** The uids an account follows, in the order it followed them. */
    public static synchronized Set<String> follows(Store store, String uid) {
        return followTable(store).computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** The uids an account blocked. */
    public static synchronized Set<String> blacklist(Store store, String uid) {
        Map<String, Set<String>> table = store.table("blacklist", HashMap::new);
        return table.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** The hosts who opened a user's profile, with the time of their last visit, the latest last. */
    static synchronized Map<String, Long> visits(Store store, String uid) {
        Map<String, Map<String, Long>> table = store.table("feed.visits", HashMap::new);
        return table.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }
}

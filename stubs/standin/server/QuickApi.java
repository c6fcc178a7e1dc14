// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's quick-chat screens, and the match channel they use (a mosquitto broker started on the
// first "call/quickChat/mqtt" and the matching peer of standin.match on it).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.match.Broker;
import standin.match.MatchPeer;

public final class QuickApi {
    /** Call sources of quick chats (ChatScene QUICK_MATCH, MALE_ROB_FEMALE, FEMALE_ROB_MALE). */
    private static final List<Integer> QUICK_SOURCES = Arrays.asList(14, 16, 17);
    /** Quick matches a user gets a day, unless her extra "quick_match_limit" says otherwise. */
    private static final int QUICK_MATCH_LIMIT = 3;
    /** How long the app waits for a matched host to answer. */
    private static final int MAX_WAIT_SECONDS = 20;
    private static Broker broker;
    private static MatchPeer peer;

    private QuickApi() {
    }

    /** The matching peer, with its broker started on first use. */
    public static synchronized MatchPeer peer(StandInServer server) throws Exception {
        if (peer == null) {
            broker = new Broker();
            broker.start();
            peer = new MatchPeer("tcp://127.0.0.1:" + broker.port(), server.store, RsaKey.PRIVATE_KEY);
        }
        return peer;
    }

    /** The peer if the match channel has been asked for, else null. */
    static synchronized MatchPeer running() {
        return peer;
    }

    public static synchronized Broker broker(StandInServer server) throws Exception {
        peer(server);
        return broker;
    }

    /** The broker settings an account connects with (MatchConfigRequest). */
    public static JSONObject matchConfig(StandInServer server, Store.User user) throws Exception {
        return new JSONObject().put("host", "127.0.0.1").put("port", broker(server).port())
                .put("username", user.uid).put("topics", new JSONArray().put(MatchPeer.topicOf(user.uid)))
                .put("send_topic", MatchPeer.SEND_TOPIC);
    }

    static void register(StandInServer server) {
        server.route("call/quickChat/mqtt", call -> matchConfig(server, call.me()));

        server.route("call/quickChat/banstatus", call -> new JSONObject()
                .put("is_ban", call.me().extra.getOrDefault("quick_chat_ban", 0)));

        // The beg-chat page: a minute of the dearest host's video call, free while the user has
        // free calls; how many users beg now; the adverts tests put at "quick_chat".
        server.route("call/quickChat/waitCallPage", call -> {
            Store.User me = call.me();
            int cost = 0;
            if (((Number) me.extra.getOrDefault("remain_free_call", 0)).intValue() <= 0) {
                cost = 20;
                for (Store.User host : server.store.users(1)) {
                    cost = Math.max(cost, ((Number) host.extra.getOrDefault("video_price", 20)).intValue());
                }
            }
            int begging = running() == null ? 0 : running().waitingCount(1, 0);
            return new JSONObject().put("costPerMinute", cost)
                    .put("buttonText", cost == 0 ? "免费求聊" : cost + "红颜币/分钟")
                    .put("callingDynamic", new JSONObject().put("min", begging).put("max", begging + 1)
                            .put("text", "__NUM__人正在求聊").put("duration", 5))
                    .put("advert", new JSONObject().put("duration", 3)
                            .put("list", new JSONArray(FeedApi.adverts(server, "quick_chat"))));
        });

        // The match page's marquee: the latest quick chats.
        server.route("call/dynamic", call -> {
            JSONArray list = new JSONArray();
            for (CallsApi.CallRecord record : quickCalls(server)) {
                if (list.length() < 10) {
                    list.put("<font color='#FF5A80'>" + record.caller.nickname + "</font> 和 <font color='#FF5A80'>"
                            + record.callee.nickname + "</font> 速配成功");
                }
            }
            return new JSONObject().put("list", list);
        });

        server.route("call/quickChat/record", call -> records(server, call.me()));

        server.route("call/quickChat/numstatus", call -> {
            MatchPeer match = running();
            return new JSONObject().put("waitChatUserNum", match == null ? 0 : match.waitingCount(1, 0))
                    .put("waitChatBeautyNum", match == null ? 0 : match.waitingCount(2, 1))
                    .put("fightChatUserNum", match == null ? 0 : match.watchingCount(2, 0))
                    .put("fightChatBeautyNum", match == null ? 0 : match.watchingCount(1, 1));
        });

        // Quick match: the first idle host waiting on the match channel, other than the one of
        // the match the app names (she did not answer); a few matches a day.
        server.route("user/call/idle", call -> {
            Store.User me = call.me();
            Map<String, String> matches = server.store.table("quick.matches", HashMap::new);
            Map<String, Integer> used = server.store.table("quick.match_counts", HashMap::new);
            String day = me.uid + "@" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int limit = ((Number) me.extra.getOrDefault("quick_match_limit", QUICK_MATCH_LIMIT)).intValue();
            int count = used.getOrDefault(day, 0);
            if (count >= limit) {
                throw new ApiError(1, "今天的速配次数已用完");
            }
            List<Store.User> hosts = running() == null ? new ArrayList<>() : running().idleHosts(matches.get(call.get("match_id", "0")));
            if (hosts.isEmpty()) {
                throw new ApiError(1, "暂时没有空闲的美女，请稍后再试");
            }
            Store.User host = hosts.get(0);
            String matchId;
            synchronized (matches) {
                matchId = String.valueOf(matches.size() + 1);
                matches.put(matchId, host.uid);
            }
            used.put(day, count + 1);
            return new JSONObject().put("match_id", matchId).put("beauty_uid", host.uid)
                    .put("beauty_header", host.header).put("max_wait_seconds", MAX_WAIT_SECONDS)
                    .put("remain_count", limit - count - 1);
        });

        FeedApi.pages(server).put("quickChatSkills", "<html><head><title>速配技巧</title></head><body>速配技巧</body></html>");
        FeedApi.routePage(server, "quickChatSkills");
    }

    /** Match records: the people an account had ended quick chats with, latest first. */
    public static JSONObject records(StandInServer server, Store.User me) throws Exception {
        Map<String, JSONObject> people = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (CallsApi.CallRecord record : quickCalls(server)) {
            Store.User other = record.caller == me ? record.callee : record.callee == me ? record.caller : null;
            if (other != null && record.result >= 0 && !people.containsKey(other.uid)) {
                people.put(other.uid, new JSONObject().put("uid", other.uid).put("nickname", other.nickname)
                        .put("header", other.header).put("closeTime", format.format(new Date(record.endedAt))));
            }
        }
        return new JSONObject().put("list", new JSONArray(people.values()))
                .put("tipsText", "共" + people.size() + "位速配过的人");
    }

    /** Calls of the quick-chat sources, latest first. */
    private static List<CallsApi.CallRecord> quickCalls(StandInServer server) {
        List<CallsApi.CallRecord> list = new ArrayList<>();
        for (CallsApi.CallRecord record : CallsApi.calls(server).values()) {
            if (QUICK_SOURCES.contains(record.source)) {
                list.add(0, record);
            }
        }
        return list;
    }
}

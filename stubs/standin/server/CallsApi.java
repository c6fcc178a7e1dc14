// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's calls screens (calls, their per-minute billing and end report, the gift catalog and
// gift sending, invite calls, fake-call answers). Coin balances are Store.User.gold.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.match.MatchPeer;

public final class CallsApi {
    /** Quantities of the gift panel's count choices, by count_index (GiftCountAdapter, from the bottom). */
    private static final int[] GIFT_QUANTITIES = {1, 10, 66, 99, 188, 520};

    /** A call opened by user/call: who pays (the user of the pair) and what it has cost. */
    public static final class CallRecord {
        public final int channelId;
        public final Store.User caller;
        public final Store.User callee;
        public final int chatType;
        public final int source;
        public final int price;
        public long charged;
        public int minutes;
        public boolean free;
        /** The end report: result code and seconds talked; -1 until reported. */
        public int result = -1;
        public int duration;
        /** When the end report came (ms), or 0. */
        public long endedAt;

        CallRecord(int channelId, Store.User caller, Store.User callee, int chatType, int source, int price) {
            this.channelId = channelId;
            this.caller = caller;
            this.callee = callee;
            this.chatType = chatType;
            this.source = source;
            this.price = price;
        }

        Store.User payer() {
            return caller.role == 0 ? caller : callee;
        }
    }

    private CallsApi() {
    }

    /** Calls by channel id. */
    public static Map<Integer, CallRecord> calls(StandInServer server) {
        return server.store.table("calls", LinkedHashMap::new);
    }

    /** The gift catalog by panel type (GiftListRequest's "type"), in panel order. */
    public static Map<Integer, List<JSONObject>> gifts(StandInServer server) {
        return server.store.table("gift_panels", LinkedHashMap::new);
    }

    /** What else the calls screens leave on the server, by name: logs, fake_call_answers. */
    public static List<Map<String, String>> records(StandInServer server, String name) {
        return server.store.table("calls_" + name, ArrayList::new);
    }

    /**
     * Opens a call from caller to callee, as user/call does for either side; the answer is the
     * caller's VoipBean. The price per minute is the host's (her extra voice_price/video_price,
     * as user/beautychatprice gives them); her extra limit_time is the call's limit_time. A video
     * call on one of the user's free calls (her extra remain_free_call) is free.
     */
    public static synchronized JSONObject openCall(StandInServer server, Store.User caller, Store.User callee,
                                                   int chatType, int source) throws Exception {
        Map<String, Object> extra = (caller.role == 1 ? caller : callee).extra;
        int price = ((Number) extra.getOrDefault(chatType == 0 ? "voice_price" : "video_price", chatType == 0 ? 10 : 20)).intValue();
        int channelId = server.store.table("call_ids", AtomicInteger::new).incrementAndGet();
        CallRecord record = new CallRecord(channelId, caller, callee, chatType, source, price);
        Map<String, Object> payer = record.payer().extra;
        int freeCalls = ((Number) payer.getOrDefault("remain_free_call", 0)).intValue();
        if (chatType == 1 && freeCalls > 0) {
            record.free = true;
            payer.put("remain_free_call", freeCalls - 1);
        }
        calls(server).put(channelId, record);
        MessagesApi.addCall(server, caller.uid, callee.uid);
        return new JSONObject()
                .put("uid", Integer.parseInt(caller.uid)).put("nickname", caller.nickname).put("header", caller.header)
                .put("target_uid", callee.uid).put("target_nickname", callee.nickname).put("target_header", callee.header)
                .put("channel_id", channelId).put("channel_time", (int) (System.currentTimeMillis() / 1000))
                .put("channel_name", "call" + channelId)
                .put("channel_key", "key-" + caller.uid + "-" + channelId)
                .put("target_channel_key", "key-" + callee.uid + "-" + channelId)
                .put("chat_type", chatType).put("source", source).put("price", price)
                .put("limit_time", extra.getOrDefault("limit_time", 0));
    }

    /** The end report of a call: its two accounts are free again on the match channel. */
    private static void end(CallRecord record, int result, int duration) {
        record.result = result;
        record.duration = duration;
        record.endedAt = System.currentTimeMillis();
        MatchPeer match = QuickApi.running();
        if (match != null) {
            match.callEnded(record.caller, record.callee);
        }
    }

    static void register(StandInServer server) {
        server.route("user/call", call -> {
            Store.User target = server.store.user(call.require("target_uid"));
            if (target == null) {
                throw new ApiError(1, "no such user");
            }
            return openCall(server, call.me(), target, call.getInt("chat_type", 0), call.getInt("source", 0));
        });

        // One minute of a running call: the user of the pair pays the call's price, if she can;
        // insufficient 1 (nothing charged) ends the call, a balance short of the next minute warns.
        server.route("user/call/charging", call -> {
            Store.User me = call.me();
            CallRecord record = null;
            for (CallRecord r : calls(server).values()) {
                if (r.result < 0 && (r.caller == me || r.callee == me)
                        && (r.caller.uid.equals(call.get("to")) || r.callee.uid.equals(call.get("to")))) {
                    record = r;
                }
            }
            if (record == null) {
                throw new ApiError(1, "no such call");
            }
            Store.User payer = record.payer();
            JSONObject reply = new JSONObject().put("t", Long.parseLong(call.require("t")));
            synchronized (server.store) {
                if (record.free) {
                    reply.put("insufficient", 0).put("insufficient_tips", "");
                } else if (payer.gold < record.price) {
                    reply.put("insufficient", 1).put("insufficient_tips", "余额不足，通话已结束");
                } else {
                    payer.gold -= record.price;
                    record.charged += record.price;
                    record.minutes++;
                    MineApi.trade(server, payer.uid, record.chatType == 0 ? "语音通话" : "视频通话", 500, record.price);
                    reply.put("insufficient", 0)
                            .put("insufficient_tips", payer.gold < record.price ? "余额不足一分钟，请及时充值" : "");
                }
            }
            return reply.put("gold", payer.gold);
        });

        // The end report; the host's income (honey) is what the call cost. Its two accounts are
        // free again on the match channel.
        server.route("user/call/report", call -> {
            CallRecord record = calls(server).get(call.getInt("channel_id", 0));
            if (record == null || (record.caller != call.me() && record.callee != call.me())) {
                throw new ApiError(1, "no such call");
            }
            end(record, call.getInt("result", 0), call.getInt("duration", 0));
            return new JSONObject().put("honey", record.charged);
        });
        // A call the app refuses: the calling peer's app ends it as the app's caller side does,
        // with its end report (REMOTE_REJECT, 9).
        io.agora.rtm.RtmStandInHub.setRefusedCalls(invitation -> {
            synchronized (CallsApi.class) {
                for (CallRecord record : calls(server).values()) {
                    if (("call" + record.channelId).equals(invitation.getChannelId()) && record.result < 0) {
                        end(record, 9, 0);
                    }
                }
            }
        });

        server.route("user/calllog", call -> keep(server, "logs", call));
        server.route("user/simulatecallclick", call -> keep(server, "fake_call_answers", call));

        // A user asks hosts to call her; once per interval (shorter for VIPs).
        server.route("user/invitecall", call -> {
            Store.User me = call.me();
            int interval = 180;
            int vipInterval = 60;
            long now = System.currentTimeMillis();
            Object last = me.extra.get("last_invitecall");
            int wait = (me.svip == 1 ? vipInterval : interval) - (last == null ? Integer.MAX_VALUE : (int) ((now - (Long) last) / 1000));
            if (wait > 0) {
                throw new ApiError(1, "请" + (wait + 59) / 60 + "分钟后再邀请");
            }
            me.extra.put("last_invitecall", now);
            return new JSONObject().put("interval", interval).put("vip_interval", vipInterval).put("countdown", 30);
        });

        // The live stream a calling host shows behind the ringing screen (her extra rtmp_url).
        server.route("user/livematch", call -> {
            Store.User target = server.store.user(call.get("target_uid", ""));
            JSONArray list = new JSONArray();
            if (target != null && target.extra.containsKey("rtmp_url")) {
                list.put(new JSONObject().put("rtmpUrl", target.extra.get("rtmp_url")));
            }
            return new JSONObject().put("list", list);
        });

        // The gift panels' anonymous switch (hide_give, which "updateuser" stores in the extra).
        server.route("user/basic", call -> new JSONObject()
                .put("hide_give", Integer.parseInt(String.valueOf(call.me().extra.getOrDefault("hide_give", "0")))));

        server.route("giftlist", call -> {
            JSONArray list = new JSONArray();
            String type = call.get("type");
            for (Map.Entry<Integer, List<JSONObject>> panel : gifts(server).entrySet()) {
                if (type == null || panel.getKey().toString().equals(type)) {
                    panel.getValue().forEach(list::put);
                }
            }
            return new JSONObject().put("list", list);
        });

        // One send from the gift panel: the gift's gold times the chosen quantity, to beauty_uid
        // (gift_log rows as feed and mine read them).
        server.route("sendgift", call -> {
            Store.User me = call.me();
            Store.User to = server.store.user(call.get("beauty_uid", ""));
            JSONObject gift = null;
            for (List<JSONObject> panel : gifts(server).values()) {
                for (JSONObject g : panel) {
                    if (g.optInt("id") == call.getInt("gift_id", -1)) {
                        gift = g;
                    }
                }
            }
            if (gift == null || to == null) {
                throw new ApiError(2, "no such gift");
            }
            int count = GIFT_QUANTITIES[Math.max(0, Math.min(call.getInt("count_index", 0), GIFT_QUANTITIES.length - 1))];
            long cost = (long) gift.optInt("gold") * count;
            synchronized (server.store) {
                if (me.gold < cost) {
                    throw new ApiError(3, "余额不足");
                }
                me.gold -= cost;
                List<JSONObject> log = server.store.table("gift_log", ArrayList::new);
                log.add(new JSONObject().put("from", me.uid).put("to", to.uid).put("gift_id", gift.optInt("id"))
                        .put("name", gift.optString("name")).put("count", count).put("gold", gift.optInt("gold"))
                        .put("img", gift.optJSONObject("img") != null ? gift.getJSONObject("img").optString("img1") : "")
                        .put("time", System.currentTimeMillis()));
            }
            MoneyApi.logGift(server, me, to, gift.optString("name"), cost);
            if (call.getInt("scene", 0) == 9) {
                RoomsApi.giftGiven(server, call.getInt("relate_id", 0), me, to, gift.optString("name"), count, cost);
            }
            MineApi.trade(server, me.uid, "送礼物 " + gift.optString("name") + "x" + count, 500, cost);
            return new JSONObject().put("gold", me.gold);
        });
    }

    private static Object keep(StandInServer server, String table, Call call) {
        Map<String, String> record = new LinkedHashMap<>(call.params);
        record.put("uid", call.me().uid);
        List<Map<String, String>> list = records(server, table);
        synchronized (list) {
            list.add(record);
        }
        return null;
    }
}

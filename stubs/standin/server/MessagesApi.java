// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's messages screens, and "standin/im/send", through which a test or the start command
// plays another user sending an IM message.
package standin.server;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessagesApi {
    /** Points needed to reach each intimacy level (level = index + 1), points of the last, factors. */
    static final int[] QINMI_NEED = {0, 10, 30, 60};
    static final int[] QINMI_NUM = {10, 20, 30, 40};
    static final double[] QINMI_FACTOR = {1, 1, 1.5, 2};

    private MessagesApi() {
    }

    /** The users an account has had calls with, the latest last (the call endpoints add to it). */
    public static synchronized Set<String> callPartners(StandInServer server, String uid) {
        Map<String, Set<String>> table = server.store.table("call_partners", ConcurrentHashMap::new);
        return table.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** Records a call between two accounts for both of them. */
    public static synchronized void addCall(StandInServer server, String uid, String peerUid) {
        callPartners(server, uid).add(peerUid);
        callPartners(server, peerUid).add(uid);
    }

    /** What the app's background uploads sent: "tipsmessage" and "user_click" calls' parameters. */
    public static List<Map<String, String>> uploads(StandInServer server, String path) {
        return server.store.table("uploads:" + path, CopyOnWriteArrayList::new);
    }

    /** The endpoint of "tipsmessage" and "user_click": keeps what the signed-in caller sent. */
    public static StandInServer.Endpoint upload(StandInServer server, String path) {
        return call -> {
            call.me();
            uploads(server, path).add(new java.util.LinkedHashMap<>(call.params));
            return new JSONObject().put("msg", "ok");
        };
    }

    /** Exchanges (huihe) and intimacy points per "uid|peer". */
    static Map<String, int[]> intimacy(StandInServer server) {
        return server.store.table("intimacy", ConcurrentHashMap::new);
    }

    static int qinmiIndex(int points) {
        int index = 0;
        while (index + 1 < QINMI_NEED.length && points >= QINMI_NEED[index + 1]) {
            index++;
        }
        return index;
    }

    static void register(StandInServer server) {
        // The IM service accepts the IM token that the server issued with each session; a new
        // session (a login elsewhere) puts the client connected as that user offline.
        Map<String, String> sessions = new ConcurrentHashMap<>();
        Sessions.onIssue(user -> {
            ImStandInHub.registerToken(user.rongToken(), user.uid);
            String old = sessions.put(user.uid, user.token());
            if (old != null && !old.equals(user.token())) {
                ImStandInHub.kick(user.uid);
            }
        });

        // The IM service refuses a one-to-one message to a user who blocked its sender.
        ImStandInHub.setBlocks((receiver, sender) -> FeedApi.blacklist(server.store, receiver).contains(sender));

        // An IM message from "from" (default: the caller) to "to" (a uid, or a room id for
        // conversation=chatroom): "type" is the object name (e.g. RC:TxtMsg, HY:extention),
        // "content" the JSON the type decodes; "delivered" is whether the connected app received it.
        server.route("standin/im/send", call -> {
            String from = call.user != null ? call.user.uid : call.require("from");
            Conversation.ConversationType type = Conversation.ConversationType.fromName(call.get("conversation", "private"));
            if (type == null) {
                throw new ApiError(1, "unknown conversation " + call.get("conversation"));
            }
            Message message = ImStandInHub.deliver(from, call.get("to"), type,
                    ImStandInHub.decode(call.require("type"), call.require("content")));
            return new JSONObject().put("delivered", message != null);
        });

        // Names and avatars of the listed uids (comma-joined); unknown uids are left out.
        server.route("im_user_info", call -> {
            JSONArray users = new JSONArray();
            for (String uid : call.require("uids").split(",")) {
                Store.User user = server.store.user(uid.trim());
                if (user != null) {
                    users.put(new JSONObject().put("uid", user.uid).put("nickname", user.nickname).put("header", user.header));
                }
            }
            return new JSONObject().put("users", users);
        });

        // Cover pictures of the open voice rooms.
        server.route("room/piclist", call -> {
            JSONArray list = new JSONArray();
            synchronized (server.store) {
                for (RoomsApi.Room room : RoomsApi.rooms(server).values()) {
                    if (!room.picture.isEmpty()) {
                        list.put(room.picture);
                    }
                }
            }
            return new JSONObject().put("picture", new JSONObject().put("list", list));
        });

        server.route("call_friends", call -> {
            JSONArray beauties = new JSONArray();
            for (String uid : callPartners(server, call.me().uid)) {
                Store.User peer = server.store.user(uid);
                beauties.put(new JSONObject().put("beauty_uid", Integer.parseInt(uid))
                        .put("nickname", peer == null ? uid : peer.nickname).put("header", peer == null ? "" : peer.header));
            }
            return new JSONObject().put("beauties", beauties);
        });

        // The blacklist is feed's table (profiles show it): success means the caller blocked to_uid.
        server.route("relation", call -> {
            if (!FeedApi.blacklist(server.store, call.me().uid).contains(call.require("to_uid"))) {
                throw new ApiError(1, "not blocked");
            }
            return new JSONObject().put("relation", 1);
        });
        server.route("pullblack", call -> {
            FeedApi.blacklist(server.store, call.me().uid).add(call.require("to_uid"));
            return new JSONObject().put("relation", 1);
        });
        server.route("removeblack", call -> {
            if (!FeedApi.blacklist(server.store, call.me().uid).remove(call.require("to_uid"))) {
                throw new ApiError(1, "not blocked");
            }
            return new JSONObject().put("relation", 0);
        });

        server.route("qinmi/config", call -> new JSONObject().put("config", new JSONObject()
                .put("huihe", new JSONArray(QINMI_NEED)).put("qinmi_num", new JSONArray(QINMI_NUM))
                .put("qinmi_upgrade_need", new JSONArray(QINMI_NEED)).put("factor", new JSONArray(QINMI_FACTOR))));
        server.route("qinmi/huihe", call -> {
            int[] pair = intimacy(server).get(call.me().uid + "|" + call.require("to_uid"));
            return new JSONObject().put("huihe_num", pair == null ? 0 : pair[0]);
        });
        // num more exchanges; each counts the factor of the level above the current one.
        server.route("qinmi/updatehuihe", call -> {
            int num = call.getInt("num", -1);
            if (num < 0) {
                throw new ApiError(1, "bad num");
            }
            int[] pair = intimacy(server).computeIfAbsent(call.me().uid + "|" + call.require("to_uid"), k -> new int[2]);
            synchronized (pair) {
                pair[0] += num;
                pair[1] += (int) Math.round(num * QINMI_FACTOR[Math.min(qinmiIndex(pair[1]) + 1, QINMI_FACTOR.length - 1)]);
                return new JSONObject().put("qinmi_num", pair[1])
                        .put("qinmi", new JSONObject().put("level", qinmiIndex(pair[1]) + 1));
            }
        });

        for (String path : new String[]{"tipsmessage", "user_click"}) {
            server.route(path, upload(server, path));
        }
    }
}

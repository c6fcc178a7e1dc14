// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's messages screens, and "standin/im/send", through which a test or the start command
// plays another user sending an IM message.
package standin.server;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;

final class MessagesApi {
    private MessagesApi() {
    }

    static void register(StandInServer server) {
        // The IM service accepts the IM token that the server issued with each session.
        Sessions.onIssue(user -> io.rong.imlib.ImStandInHub.registerToken(user.rongToken(), user.uid));

        // An IM message from "from" (default: the caller) to "to" (a uid, or a room id for
        // conversation=chatroom): "type" is the object name (e.g. RC:TxtMsg, HY:extention),
        // "content" the JSON the type decodes.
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
    }
}

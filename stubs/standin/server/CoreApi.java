// Part of the stand-in for the app's HTTP API server, which cannot be had here: the cloud upload
// (b.j.a's "upload"), the files it serves (uploads, plugin and update packages), and the endpoints
// of the app's youth mode, plugin, app update and call-price screens.
package standin.server;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class CoreApi {
    private CoreApi() {
    }

    /** Stored files by name: uploads (under their key) and the packages the app downloads. */
    public static Map<String, byte[]> files(StandInServer server) {
        return server.store.table("files", ConcurrentHashMap::new);
    }

    /** Stores a file and serves it at the returned URL ("files/<name>"), resumable by Range. */
    public static String publish(StandInServer server, String name, byte[] bytes) {
        files(server).put(name, bytes);
        server.routeRaw("files/" + name, (call, exchange) -> {
            byte[] data = files(server).get(name);
            if (data == null) {
                StandInServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-\\d*")
                    ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            if (from > 0 && from >= data.length) {
                StandInServer.send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            StandInServer.send(exchange, from > 0 ? 206 : 200, "application/octet-stream",
                    Arrays.copyOfRange(data, from, data.length));
        });
        return fileUrl(server, name);
    }

    /** The URL of a published file. */
    public static String fileUrl(StandInServer server, String name) {
        try {
            URI base = URI.create(server.base());
            return new URI("http", null, base.getHost(), base.getPort(), "/files/" + name, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Offers a new version of the app (type 0) or of the call plugin (type 1) to clients older
     * than versionCode; its package is served with the MD5 of its bytes.
     */
    public static JSONObject publishVersion(StandInServer server, int type, int versionCode, String versionName,
                                            String content, boolean force, String fileName, byte[] apk) throws Exception {
        JSONObject version = new JSONObject().put("version_code", versionCode).put("version_name", versionName)
                .put("update_content", content).put("force", force ? 1 : 0)
                .put("download", publish(server, fileName, apk)).put("file_md5", md5(apk));
        versions(server).put(type, version);
        return version;
    }

    public static Map<Integer, JSONObject> versions(StandInServer server) {
        return server.store.table("versions", ConcurrentHashMap::new);
    }

    /** Youth-mode passwords by uid, kept while the mode is on. */
    public static Map<String, String> youthPasswords(StandInServer server) {
        return server.store.table("youth", ConcurrentHashMap::new);
    }

    /** Reported plugin installs (uid -> version code), and the post-call ratings and fake-call taps. */
    public static Map<String, Integer> pluginInstalls(StandInServer server) {
        return server.store.table("plugin_installs", ConcurrentHashMap::new);
    }

    public static List<Map<String, String>> callFeedback(StandInServer server) {
        return server.store.table("call_feedback", () -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static void register(StandInServer server) {
        // Multipart "file" under "key" with an upload "token"; the upload code reads data.url
        // (photos) or data.header (avatars).
        server.route("upload", call -> {
            byte[] bytes = call.files.get("file");
            if (bytes == null) {
                throw new ApiError(1, "missing file");
            }
            String key = call.require("key");
            call.require("token");
            String url = publish(server, key, bytes);
            AccountApi.headerUploaded(server, key);
            MineApi.photoUploaded(server, key);
            return new JSONObject().put("key", key).put("url", url).put("header", url);
        });

        // The newest version of the given type, if newer than the client's; empty data otherwise.
        server.route("appversion", call -> {
            JSONObject version = versions(server).get(call.getInt("type", 0));
            if (version == null || version.getInt("version_code") <= call.getInt("version_code", 0)) {
                return null;
            }
            return version;
        });
        server.route("user/plugininstall", call -> {
            pluginInstalls(server).put(call.me().uid, call.getInt("version_code", 0));
            return null;
        });

        // Youth mode: turning on sets the password, turning off needs it (JSON body).
        server.route("teenagermodel", call -> {
            Store.User me = call.me();
            String password = call.require("password");
            JSONObject reply = new JSONObject();
            if (call.getInt("status", 0) == 1) {
                youthPasswords(server).put(me.uid, password);
                me.teenager = true;
                return reply.put("success", true).put("msg", "");
            }
            if (!password.equals(youthPasswords(server).get(me.uid))) {
                return reply.put("success", false).put("msg", "密码错误");
            }
            youthPasswords(server).remove(me.uid);
            me.teenager = false;
            return reply.put("success", true).put("msg", "");
        });
        server.route("teenager/wechattips", call -> new JSONObject()
                .put("tips", StartApi.config(server).optString("youth_wechat_tips")));

        // A host's call prices and switches (her extra: voice_price, video_price, *_vip, can_voice,
        // can_video), with the caller's coin balance.
        server.route("user/beautychatprice", call -> {
            Store.User me = call.me();
            Store.User beauty = server.store.user(call.require("beauty_uid"));
            if (beauty == null || beauty.role != 1) {
                throw new ApiError(1, "no such host");
            }
            Map<String, Object> extra = beauty.extra;
            double voice = ((Number) extra.getOrDefault("voice_price", 10)).doubleValue();
            double video = ((Number) extra.getOrDefault("video_price", 20)).doubleValue();
            return new JSONObject()
                    .put("voice_status", extra.getOrDefault("can_voice", 1))
                    .put("video_status", extra.getOrDefault("can_video", 1))
                    .put("voice_price", voice).put("video_price", video)
                    .put("voice_price_vip", String.valueOf(extra.getOrDefault("voice_price_vip", (int) voice)))
                    .put("video_price_vip", String.valueOf(extra.getOrDefault("video_price_vip", (int) video)))
                    .put("user_gold", me.gold)
                    .put("level", Integer.parseInt(beauty.level));
        });
        server.route("user/callfeedback", call -> {
            call.me();
            Map<String, String> rating = new HashMap<>(call.params);
            callFeedback(server).add(rating);
            return null;
        });
    }
}

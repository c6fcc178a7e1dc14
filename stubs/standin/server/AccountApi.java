// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's account screens (login, SMS codes, registration, password reset, avatar upload tokens,
// random nicknames, chat tags). There is no SMS gateway: a code that the server issues is only kept
// in the table "sms_codes" (mobile -> code), where tests read it.
package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountApi {
    /** Key texts of the app's registration ciphers (CryptoUtils.encrypt, RegisterRequest's csrf). */
    private static final String PASSWORD_KEY = "PASSWORD_KEY_PLACEHOLDER";
    private static final String CSRF_KEY = "CSRF_KEY_PLACEHOLDER";
    private static final Random random = new Random();

    private AccountApi() {
    }

    /** Codes sent by "SMS", by mobile. */
    public static Map<String, String> smsCodes(StandInServer server) {
        return server.store.table("sms_codes", ConcurrentHashMap::new);
    }

    /** Chat tags by step (label/peek type 1 and 2): lists of {id, content}. */
    public static Map<Integer, JSONArray> tags(StandInServer server) {
        return server.store.table("tags", () -> {
            Map<Integer, JSONArray> tags = new HashMap<>();
            String[][] names = {{"聊天", "交友", "倾诉", "唱歌", "游戏"}, {"电影", "音乐", "旅行", "美食", "运动", "读书", "摄影"}};
            for (int step = 0; step < names.length; step++) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < names[step].length; i++) {
                    list.put(new JSONObject(Map.of("id", (step + 1) * 100 + i, "content", names[step][i])));
                }
                tags.put(step + 1, list);
            }
            return tags;
        });
    }

    /** The MD5 (lower-case hex) of the account's password, which the app sends at login. */
    public static String passwordHash(Store.User user) {
        Object hash = user.extra.get("password_md5");
        return hash != null ? hash.toString() : user.password == null ? null : md5(user.password);
    }

    /**
     * Called by the upload endpoint: a file uploaded under a key that qiniu/headeruptoken gave a
     * signed-in caller becomes that account's avatar.
     */
    public static void headerUploaded(StandInServer server, String key) {
        String uid = headerKeys(server).remove(key);
        Store.User user = uid == null ? null : server.store.user(uid);
        if (user != null) {
            user.header = CoreApi.fileUrl(server, key);
        }
    }

    static void register(StandInServer server) {
        Store store = server.store;
        // Password or SMS-code (mobile + vcode) login of users; "login" is the older form.
        StandInServer.Endpoint login = call -> {
            String vcode = call.get("vcode");
            Store.User user;
            if (vcode != null) {
                String mobile = call.require("mobile");
                checkCode(server, mobile, vcode);
                user = store.byAccount(mobile);
                if (user == null || user.role != 0) {
                    throw new ApiError(9, "该手机号未注册");
                }
                smsCodes(server).remove(mobile);
            } else {
                user = checkPassword(store, call, 0);
            }
            return loginReply(store, user);
        };
        server.route("loginwithnum", login);
        server.route("login", login);
        server.route("beauty/login", call -> loginReply(store, checkPassword(store, call, 1)));

        // SMS codes: czjs_s for login and registration, mmhz_s for a password reset (the host
        // application asks beauty/mmhz_s for a phone that has no account yet).
        StandInServer.Endpoint code = call -> sendCode(server, call.require("mobile"));
        server.route("czjs_s", code);
        server.route("mmhz_s", code);
        server.route("beauty/mmhz_s", code);
        StandInServer.Endpoint reset = call -> {
            String mobile = call.require("mobile");
            checkCode(server, mobile, call.require("token"));
            Store.User user = store.byAccount(mobile);
            if (user == null) {
                throw new ApiError(9, "该手机号未注册");
            }
            setPasswordHash(user, call.require("newpassword"));
            smsCodes(server).remove(mobile);
            return null;
        };
        server.route("resetpwd", reset);
        server.route("beauty/resetpwd", reset);

        // Phone registration: mobile, password (MD5) and the code sent by czjs_s.
        server.route("register", call -> {
            String mobile = call.require("mobile");
            checkCode(server, mobile, call.require("token"));
            if (store.byAccount(mobile) != null) {
                throw new ApiError(11, "该手机号已注册");
            }
            Store.User user = store.addUser(0, mobile, null, "");
            user.phone = mobile;
            setPasswordHash(user, call.require("password"));
            smsCodes(server).remove(mobile);
            return loginReply(store, user);
        });
        server.route("perfectuserinfo", call -> {
            Store.User user = call.me();
            user.nickname = call.require("nickname");
            if (!call.get("invite_code", "").isEmpty()) {
                user.extra.put("invite_code", call.get("invite_code"));
            }
            return null;
        });

        // Quick registration: a csrf string for the form, then "reg" with the enciphered params.
        StandInServer.Endpoint csrf = call -> {
            String value = UUID.randomUUID().toString();
            csrfIssued(server).add(value);
            return new JSONObject().put("csrf", value);
        };
        server.route("csrf", csrf);
        server.route("beauty/csrf", csrf);
        server.route("reg", call -> {
            String value;
            try {
                value = Params.aes(Cipher.DECRYPT_MODE, call.require("csrf"), CSRF_KEY);
            } catch (Exception e) {
                value = null;
            }
            if (value == null || !csrfIssued(server).remove(value)) {
                throw new ApiError(10, "csrftimeout");
            }
            String mobile = call.get("mobile");
            if (mobile != null) {
                checkCode(server, mobile, call.require("vcode"));
                if (store.byAccount(mobile) != null) {
                    throw new ApiError(11, "该手机号已注册");
                }
            }
            Store.User user = store.addUser(0, null, null, call.require("nickname"));
            String password = call.require("password");
            try {
                user.password = Params.aes(Cipher.DECRYPT_MODE, password, PASSWORD_KEY);
            } catch (Exception e) {
                setPasswordHash(user, password); // RegisterFragment sends the MD5 itself
            }
            if (mobile != null) {
                user.phone = mobile;
                smsCodes(server).remove(mobile);
            }
            user.birthday = birthdaySeconds(call.get("birthday", ""));
            user.city = call.get("city", "");
            String header = call.get("header", "");
            user.header = header.isEmpty() || header.startsWith("http") ? header : CoreApi.fileUrl(server, header);
            if (!call.get("invite_code", "").isEmpty()) {
                user.extra.put("invite_code", call.get("invite_code"));
            }
            return loginReply(store, user);
        });

        // Avatar upload tokens; the key is remembered with the signed-in caller (see headerUploaded).
        StandInServer.Endpoint headerToken = call -> {
            String key = "header/" + UUID.randomUUID() + ".jpg";
            if (call.user != null) {
                headerKeys(server).put(key, call.user.uid);
            }
            return new JSONObject().put("key", key).put("token", UUID.randomUUID().toString());
        };
        server.route("qiniu/headeruptoken", headerToken);
        server.route("beauty/qiniu/headeruptoken", headerToken);
        server.route("qiniu/headeruptoken2", headerToken);

        server.route("randnickname", call -> {
            String[] first = {"小", "阿", "大", "老"};
            String[] second = {"鱼", "星", "风", "云", "月", "树"};
            List<String> names = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                names.add(first[random.nextInt(first.length)] + second[random.nextInt(second.length)] + (100 + random.nextInt(900)));
            }
            String header = "default/avatar_" + random.nextInt(8) + ".png";
            return new JSONObject().put("nickname", new JSONArray(names)).put("header", header)
                    .put("header_url", CoreApi.fileUrl(server, header));
        });

        server.route("label/peek", call -> {
            JSONArray list = tags(server).get(call.getInt("type", 0));
            if (list == null) {
                throw new ApiError(1, "no such tag type");
            }
            return new JSONObject().put("labels", list);
        });
        server.route("label/set", call -> {
            call.me().extra.put("labels_" + call.require("type"), call.require("ids"));
            return null;
        });
    }

    private static Map<String, String> headerKeys(StandInServer server) {
        return server.store.table("header_keys", ConcurrentHashMap::new);
    }

    private static Set<String> csrfIssued(StandInServer server) {
        return server.store.table("csrf", () -> java.util.Collections.synchronizedSet(new HashSet<>()));
    }

    private static JSONObject sendCode(StandInServer server, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(12, "手机号格式不正确");
        }
        smsCodes(server).put(mobile, String.format("%04d", random.nextInt(10000)));
        return new JSONObject();
    }

    private static void checkCode(StandInServer server, String mobile, String code) {
        if (!code.equals(smsCodes(server).get(mobile))) {
            throw new ApiError(8, "验证码错误");
        }
    }

    /** The account of the given role that "mobile" names (account, phone or uid), if the password fits. */
    private static Store.User checkPassword(Store store, Call call, int role) {
        String account = call.require("mobile");
        Store.User user = store.byAccount(account);
        if (user == null) {
            user = store.user(account);
        }
        if (user == null || user.role != role || !call.require("password").equals(passwordHash(user))) {
            throw new ApiError(3, "账号或密码错误");
        }
        return user;
    }

    /** A login reply: a new session, plus "sbm" (1: no phone bound yet). */
    private static JSONObject loginReply(Store store, Store.User user) throws Exception {
        store.newSession(user);
        JSONObject reply = user.loginJson().put("sbm", user.phone == null || user.phone.isEmpty() ? 1 : 0);
        user.firstLogin = false;
        return reply;
    }

    private static void setPasswordHash(Store.User user, String md5) {
        user.password = null;
        user.extra.put("password_md5", md5);
    }

    private static String birthdaySeconds(String date) {
        try {
            return String.valueOf(LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        } catch (RuntimeException e) {
            return date;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

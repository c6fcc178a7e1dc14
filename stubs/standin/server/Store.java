// Part of the stand-in for the app's HTTP API server, which cannot be had here: its data, kept in
// memory for the life of the server.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/** Accounts and their sessions, plus a bag of named tables that the endpoint groups keep. */
public class Store {
    /** An account: a user (role 0) or a host (role 1). */
    public static class User {
        public final String uid;
        public final int role;
        public String account;
        public String phone;
        public String password;
        public String nickname;
        public String header = "";
        public String gender = "1";
        public String birthday = "";
        public String city = "";
        public String level = "1";
        public int svip;
        public long gold;
        public boolean banned;
        public boolean teenager;
        public boolean firstLogin = true;
        /** Star-ranking frame and lamp shown around the avatar; -1 for none. */
        public int biankuang = -1;
        public int weideng = -1;
        public final Map<String, Object> extra = new LinkedHashMap<>();
        String token;
        String rongToken;

        User(String uid, int role) {
            this.uid = uid;
            this.role = role;
        }

        public String token() {
            return token;
        }

        public String rongToken() {
            return rongToken;
        }

        /** The account as login replies carry it (AccountManager.updateFromLoginResponse reads it). */
        public JSONObject loginJson() {
            JSONObject data = new JSONObject();
            try {
                data.put(role == 1 ? "beauty_uid" : "uid", uid);
                data.put("tokens", token);
                data.put("rong_token", rongToken);
                data.put("header", header);
                data.put("nickname", nickname);
                data.put(role == 1 ? "beauty_level" : "level", level);
                data.put("birthday", birthday);
                data.put("city", city);
                data.put("svip", svip);
                String prefix = role == 1 ? "beauty" : "user";
                data.put("u_ext", new JSONObject()
                        .put("biankuang", new JSONObject().put(prefix + "_star_beauty_biankuang", biankuang))
                        .put("weideng", new JSONObject().put(prefix + "_star_beauty_weideng", weideng)));
                data.put("lbs_city", city);
                data.put("rtm_token", "rtm-" + token);
                data.put("is_teenager", teenager ? 1 : 0);
                data.put("first_login", firstLogin ? 1 : 0);
                data.put("purchased_vip", svip > 0 ? 1 : 0);
                for (String key : new String[] {"remain_free_call", "paying_user", "purchased_vip"}) {
                    if (extra.containsKey(key)) {
                        data.put(key, extra.get(key));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return data;
        }
    }

    private final AtomicInteger nextUid = new AtomicInteger(100000);
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>();
    private final Map<String, Object> tables = new LinkedHashMap<>();

    /** Makes an account with a fresh uid, API token and IM token. */
    public synchronized User addUser(int role, String account, String password, String nickname) {
        User user = new User(String.valueOf(nextUid.incrementAndGet()), role);
        user.account = account;
        user.password = password;
        user.nickname = nickname;
        users.put(user.uid, user);
        newSession(user);
        return user;
    }

    /** Gives the account new tokens; the old ones stop working. */
    public synchronized void newSession(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.rongToken = "im-" + UUID.randomUUID();
        byToken.put(user.token, user);
        Sessions.tokenIssued(user);
    }

    /** Gives the account a new IM token; its API token stays. */
    public synchronized void newImToken(User user) {
        user.rongToken = "im-" + UUID.randomUUID();
        Sessions.tokenIssued(user);
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    public synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The first account whose account name or phone is the given one. */
    public synchronized User byAccount(String accountOrPhone) {
        for (User user : users.values()) {
            if (accountOrPhone != null && (accountOrPhone.equals(user.account) || accountOrPhone.equals(user.phone))) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<User> users(int role) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user.role == role) {
                list.add(user);
            }
        }
        return list;
    }

    /** A named table of an endpoint group, made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T table(String name, java.util.function.Supplier<T> maker) {
        return (T) tables.computeIfAbsent(name, k -> maker.get());
    }
}

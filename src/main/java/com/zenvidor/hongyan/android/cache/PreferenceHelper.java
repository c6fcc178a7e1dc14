/*
 * A static map caches one helper per file name. Each helper reads straight from SharedPreferences
 * but queues writes in a single lazily made Editor that apply(), commit() and save() flush. The
 * saved login list is kept as one JSON array string under KEY_ACCOUNTS. Each login is read back
 * into a separate one-key map and written back the same way, newest first.
 */
package com.zenvidor.hongyan.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences wrapper, one instance per preference file. The put methods write into one
 * shared editor that apply()/commit()/save() flush, so a put and its flush may come from
 * different callers of the same file. getInstance(context) opens "preference_settings".
 */
public class PreferenceHelper {

    private static final String DEFAULT_NAME = "preference_settings";
    private static final String KEY_ACCOUNTS = "saved_accounts";
    /**
     * Keyed by name only, so the mode of the first call for a name wins, and later calls with
     * another mode get the existing helper.
     */
    private static final Map<String, PreferenceHelper> instances = new HashMap<>();

    private final SharedPreferences preferences;
    /**
     * Made on the first edit() and never reset, so every put of this file, from any caller, goes
     * into the same Editor.
     */
    private SharedPreferences.Editor editor;

    private PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Creates the default helper ahead of use; the helper itself is not returned.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    public static PreferenceHelper getInstance(Context context) {
        return getInstance(context, DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context, String name, int mode) {
        PreferenceHelper helper = instances.get(name);
        if (helper == null) {
            // Uses the application context, so the static map holds no reference to a short-lived
            // context passed in.
            helper = new PreferenceHelper(context.getApplicationContext().getSharedPreferences(name, mode));
            instances.put(name, helper);
        }
        return helper;
    }

    /**
     * get, of, open and getPreferences all forward unchanged to getInstance.
     */
    public static PreferenceHelper get(Context context, String name, int mode) {
        return getInstance(context, name, mode);
    }

    public static PreferenceHelper of(Context context, String name, int mode) {
        return getInstance(context, name, mode);
    }

    public static PreferenceHelper open(Context context, String name, int mode) {
        return getInstance(context, name, mode);
    }

    public static PreferenceHelper getPreferences(Context context, String name, int mode) {
        return getInstance(context, name, mode);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an Editor and lose one's
     * puts.
     */
    public synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public SharedPreferences.Editor getEditor() {
        return edit();
    }

    /**
     * Returns this for chaining; nothing reaches the file until apply() or commit().
     */
    public PreferenceHelper put(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public PreferenceHelper put(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public PreferenceHelper put(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public PreferenceHelper putString(String key, String value) {
        return put(key, value);
    }

    public PreferenceHelper putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public PreferenceHelper putInt(String key, int value) {
        return put(key, value);
    }

    public PreferenceHelper putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    /**
     * apply() updates memory at once and writes to disk in the background; commit() blocks and
     * returns whether the disk write succeeded.
     */
    public void apply() {
        edit().apply();
    }

    public boolean commit() {
        return edit().commit();
    }

    public void save() {
        apply();
    }

    /** Saved logins, newest first, each a one-entry map account -> password. */
    public List<Map<String, String>> getAccountList() {
        List<Map<String, String>> accounts = new ArrayList<>();
        try {
            // A missing key reads as "[]", so no saved logins give an empty list.
            JSONArray array = new JSONArray(preferences.getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Iterator<String> keys = item.keys();
                // An object with several keys yields one map per key, in JSON key order.
                while (keys.hasNext()) {
                    String account = keys.next();
                    Map<String, String> map = new HashMap<>();
                    map.put(account, item.optString(account));
                    accounts.add(map);
                }
            }
        } catch (JSONException e) {
            // A malformed element stops the loop; the logins read before it are returned and the
            // rest are dropped.
            e.printStackTrace();
        }
        return accounts;
    }

    public List<Map<String, String>> getAccounts() {
        return getAccountList();
    }

    /**
     * A map with several entries becomes one JSON object with several keys, which getAccountList
     * later splits into separate maps.
     */
    public void saveAccountList(List<Map<String, String>> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (Map<String, String> map : accounts) {
                JSONObject item = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    item.put(entry.getKey(), entry.getValue());
                }
                array.put(item);
            }
        } catch (JSONException e) {
            // On failure, the array as built so far is still saved, without the item that failed.
            e.printStackTrace();
        }
        put(KEY_ACCOUNTS, array.toString());
        // This flush also writes every other put still pending in the shared Editor.
        apply();
    }

    /** Puts the account first in the saved list, replacing an older entry of it. */
    public void addAccount(String account, String password) {
        List<Map<String, String>> accounts = getAccountList();
        for (Iterator<Map<String, String>> it = accounts.iterator(); it.hasNext(); ) {
            // Removes every map holding this account, e.g. [{b:x},{a:old}] plus a gives
            // [{a:new},{b:x}].
            if (it.next().containsKey(account)) {
                it.remove();
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put(account, password);
        accounts.add(0, map);
        saveAccountList(accounts);
    }

    public void saveAccount(String account, String password) {
        addAccount(account, password);
    }

    public boolean isVideoChatTipDisabled() {
        return getBoolean("video_chat_tip_disabled", false);
    }

    public void setVideoChatTipDisabled(boolean disabled) {
        // Written and applied at once, so no separate flush is needed.
        put("video_chat_tip_disabled", disabled);
        apply();
    }

    public void setNeedSelectTag(boolean need) {
        put("need_select_tag", need);
        apply();
    }
}

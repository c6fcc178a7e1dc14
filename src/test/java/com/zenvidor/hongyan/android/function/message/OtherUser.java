/*
 * Registers an extra user on the test server and posts IM messages as that user to the server's IM
 * send route, so the app under test receives them as it would from a real peer. text and extention
 * build the JSON content for two message types and pass it to send, which returns the data object
 * of the server's reply.
 */
package com.zenvidor.hongyan.android.function.message;

import com.zenvidor.hongyan.android.testing.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import standin.server.Store;

/** Another user of the stand-in server, sending IM messages through "standin/im/send". */
public final class OtherUser {
    public final Store.User user;

    public OtherUser(int role, String nickname) {
        // The nanosecond clock keeps each instance's account name distinct.
        user = AppDriver.server().store.addUser(role, "other" + System.nanoTime(), "secret1", nickname);
    }

    /** Sends to "to" a message of the object name with its JSON; the server's reply data. */
    public JSONObject send(String to, String conversation, String type, String json) {
        try {
            // Every field is URL-encoded except the conversation type, which callers pass as a
            // plain word such as private.
            String form = "to=" + enc(to) + "&conversation=" + conversation + "&type=" + enc(type) + "&content=" + enc(json);
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().base() + "standin/im/send").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("token", user.token());
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            JSONObject reply = new JSONObject(body.toString(StandardCharsets.UTF_8));
            // A status other than 1 raises an AssertionError, which is an Error and so passes the
            // catch below unwrapped; I/O and JSON failures become IllegalStateException.
            if (reply.getInt("status") != 1) {
                throw new AssertionError(reply.toString());
            }
            // The short pump lets the app handle the delivered message before the caller checks
            // the screen.
            AppDriver.pump(50);
            return reply.getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject text(Store.User to, String text) {
        // JSONObject.quote escapes the text, so quotes or line breaks in it cannot break the JSON.
        return send(to.uid, "private", "RC:TxtMsg", "{\"content\":" + JSONObject.quote(text) + "}");
    }

    public JSONObject extention(Store.User to, int type, String msgInfo) {
        // msgInfo is inserted as is, so it must already be valid JSON.
        return send(to.uid, "private", "HY:extention", "{\"type\":" + type + ",\"msgInfo\":" + msgInfo + "}");
    }

    private static String enc(String value) {
        // A null value is sent as an empty form value.
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

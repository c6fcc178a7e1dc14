// Stand-in for the app's HTTP API server, which cannot be had here: a small in-memory server on
// 127.0.0.1 that answers the endpoints the app calls from the request's parameters and what earlier
// requests stored. The app reaches it through the system property hongyan.apiHost (see ApiUrls).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Routes each request path (relative to the server's root, e.g. "login" or "beauty/login") to an
 * endpoint, and wraps the endpoint's result in the app's reply envelope
 * {"status":1,"msg":"ok","data":...}; an ApiError becomes {"status":0,"code":..,"msg":..}.
 */
public final class StandInServer {
    /** Answers one call with the reply's data (a JSONObject, or null for an empty object). */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** Answers one call with the whole raw reply (pages, files). */
    public interface RawEndpoint {
        void handle(Call call, HttpExchange exchange) throws IOException;
    }

    private static StandInServer running;

    public final Store store = new Store();
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        StartApi.register(this);
        AccountApi.register(this);
        FeedApi.register(this);
        MessagesApi.register(this);
        CallsApi.register(this);
        QuickApi.register(this);
        RoomsApi.register(this);
        MineApi.register(this);
        MoneyApi.register(this);
        CoreApi.register(this);
        http.start();
    }

    /**
     * Starts the server once per JVM on the given port (0: any free port) and points the app at
     * it by setting hongyan.apiHost; later calls return the running one.
     */
    public static synchronized StandInServer start(int port) {
        if (running == null) {
            try {
                running = new StandInServer(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hongyan.apiHost", running.base());
        }
        return running;
    }

    public static synchronized StandInServer get() {
        return running;
    }

    /** The root URL, ending in "/". */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void routeRaw(String path, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), findUser(exchange));
            readParams(exchange, call);
            Params.decode(call);
            Store.User signedIn = call.user == null ? store.byToken(call.get("token")) : null;
            if (signedIn != null) {
                call = call.withUser(signedIn);
            }
            RawEndpoint raw = rawEndpoints.get(path);
            if (raw != null) {
                raw.handle(call, exchange);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            JSONObject reply = new JSONObject();
            if (endpoint == null) {
                reply.put("status", 0).put("code", 404).put("msg", "no such endpoint: " + path);
            } else {
                try {
                    Object data = endpoint.handle(call);
                    reply.put("status", 1).put("msg", call.msg).put("data", data == null ? new JSONObject() : data);
                } catch (ApiError e) {
                    reply.put("status", 0).put("code", e.code).put("msg", e.getMessage());
                }
            }
            if (Boolean.getBoolean("standin.log")) {
                System.out.println("[stand-in server] " + call.method + " /" + path
                        + (call.user == null ? "" : " as " + call.user.uid) + " " + call.params + " -> " + reply);
            }
            String text = Params.encodeReply(call, reply.toString());
            send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The caller is the account whose API token one of the request's headers carries. */
    private Store.User findUser(HttpExchange exchange) {
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            for (String value : header.getValue()) {
                for (String part : value.split("[;,= ]")) {
                    Store.User user = store.byToken(part.trim());
                    if (user != null) {
                        return user;
                    }
                }
            }
        }
        return null;
    }

    private static void readParams(HttpExchange exchange, Call call) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, call.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) {
            return;
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(type, body, call);
        } else if (type != null && type.contains("json")) {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                call.params.put(key, json.optString(key));
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

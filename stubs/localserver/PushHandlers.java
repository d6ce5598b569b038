package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push backend, on the local HTTP server: v1/reportToken keeps the push token of
 * each device (hdid) per channel, v1/reportPushStatus keeps each show (type 1/3) and click (type 2)
 * of a push.
 */
public final class PushHandlers {

    /** hdid -> (platform -> token). */
    public final Map<String, Map<Integer, String>> tokens = Collections.synchronizedMap(new HashMap<>());

    /** Every accepted status report, in arrival order. */
    public final List<JsonObject> statuses = Collections.synchronizedList(new ArrayList<>());

    /** The push SDK's form posts (device info, statistics), by path, in arrival order. */
    public final List<String> sdkPosts = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();

    public void register(HttpServer server) {
        server.createContext("/v1/reportToken", ex -> handle(ex, true));
        server.createContext("/v1/reportPushStatus", ex -> handle(ex, false));
        server.createContext("/v1/pushSdk/", this::handleSdk);
    }

    /** Keeps a form post of the push SDK as "path?body" and answers with the count kept so far. */
    private void handleSdk(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        if ("POST".equals(ex.getRequestMethod()) && !body.isEmpty()) {
            sdkPosts.add(ex.getRequestURI().getPath() + "?" + body);
            reply.addProperty("code", 0);
            reply.addProperty("count", sdkPosts.size());
        } else {
            reply.addProperty("code", -1);
            reply.addProperty("msg", "bad request: empty form");
        }
        send(ex, reply);
    }

    private void handle(HttpExchange ex, boolean token) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String hdid = body.getAsJsonObject("userId").get("hdid").getAsString();
            int platform = body.get("platform").getAsInt();
            if (token) {
                String value = body.get("token").getAsString();
                if (value.isEmpty()) {
                    throw new IllegalArgumentException("empty token");
                }
                tokens.computeIfAbsent(hdid, k -> new HashMap<>()).put(platform, value);
            } else {
                long pushId = body.get("pushid").getAsLong();
                int type = body.get("type").getAsInt();
                if (pushId <= 0 || type < 1 || type > 3) {
                    throw new IllegalArgumentException("bad push status");
                }
                statuses.add(body);
            }
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
        } catch (RuntimeException e) {
            reply.addProperty("code", -1);
            reply.addProperty("msg", "bad request: " + e.getMessage());
        }
        send(ex, reply);
    }

    private void send(HttpExchange ex, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

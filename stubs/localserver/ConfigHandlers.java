package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the remote config servers, on the local HTTP server: GET or POST /configs/mob answers
 * the configs of the asked bss code from the config file it ships (configs-mob.json: per bss code
 * its version and key/value configs), and GET /remoteconfig the key/value object of the Firebase
 * Remote Config stand-in (remote-config.json); both files are read anew on each request.
 */
public final class ConfigHandlers {
    private final File configFile;
    private final File remoteConfigFile;

    public ConfigHandlers(File configFile, File remoteConfigFile) {
        this.configFile = configFile;
        this.remoteConfigFile = remoteConfigFile;
    }

    public void register(HttpServer server) {
        server.createContext("/configs/mob", this::configs);
        server.createContext("/remoteconfig", ex -> send(ex, Files.readAllBytes(remoteConfigFile.toPath())));
    }

    private void configs(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonObject body = null;
        if ("POST".equals(ex.getRequestMethod())) {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (e.getValue().isJsonPrimitive()) q.put(e.getKey(), e.getValue().getAsString());
            }
        }
        String bssCode = q.getOrDefault("bssCode", "");
        JsonObject all = JsonParser.parseString(
                new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject bss = all.has(bssCode) ? all.getAsJsonObject(bssCode) : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("result", bss == null ? 1 : 0);
        reply.addProperty("bssCode", bssCode);
        reply.addProperty("bssMode", q.getOrDefault("bssMode", "all"));
        reply.addProperty("bssVersion", bss == null ? 0 : bss.get("bssVersion").getAsLong());
        reply.add("configs", bss == null ? new JsonObject() : bss.getAsJsonObject("configs"));
        reply.add("deletes", new com.google.gson.JsonArray());
        JsonObject extend = new JsonObject();
        if (body != null && body.has("extendInfo") && body.get("extendInfo").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("extendInfo").entrySet()) {
                extend.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        reply.add("extendInfo", extend);
        send(ex, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}

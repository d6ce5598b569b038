package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the statistics server and the app server's feedback call, on the local HTTP server:
 * /wellato/report appends each statistics report (its form body, one line each) to
 * &lt;dir&gt;/wellato/reports.log; POST /picCut/misc/feedback keeps each feedback (text, type, contact,
 * log zip URL, image URLs) as &lt;dir&gt;/feedback/feedback_&lt;n&gt;.json and answers code 0, or code -1
 * when the body has no content.
 */
public final class StatsHandlers {
    private final File dir;
    private int feedbackCount;

    public StatsHandlers(File dir) {
        this.dir = dir;
    }

    public void register(HttpServer server) {
        server.createContext("/wellato/report", this::report);
        server.createContext("/picCut/misc/feedback", this::feedback);
    }

    private void report(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        File log = new File(dir, "wellato/reports.log");
        log.getParentFile().mkdirs();
        synchronized (this) {
            Files.write(log.toPath(), (form + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(ex, "{\"code\":0}");
    }

    private void feedback(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject feedback = JsonParser.parseString(body).getAsJsonObject();
        if (!feedback.has("content") || feedback.get("content").getAsString().isEmpty()) {
            send(ex, "{\"code\":-1,\"msg\":\"content is empty\"}");
            return;
        }
        File out;
        synchronized (this) {
            out = new File(dir, "feedback/feedback_" + (++feedbackCount) + ".json");
        }
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), body.getBytes(StandardCharsets.UTF_8));
        send(ex, "{\"code\":0,\"msg\":\"success\",\"data\":\"" + out.getName() + "\"}");
    }

    static void send(HttpExchange ex, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}

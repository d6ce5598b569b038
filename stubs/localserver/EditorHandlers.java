package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the app server's usage report, on the local HTTP server: POST /picCut/misc/report
 * takes {event, signature, timestamp, nonce, data}, checks the signature (md5 of "adr" + event +
 * nonce + timestamp), appends the body as one line to &lt;dir&gt;/report/events.log and answers
 * code 0, or code -2 for a bad signature.
 */
public final class EditorHandlers {
    private final File dir;

    public EditorHandlers(File dir) {
        this.dir = dir;
    }

    public void register(HttpServer server) {
        server.createContext("/picCut/misc/report", this::report);
    }

    private void report(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String expected = DigestUtils.md5Hex("adr" + str(req, "event") + str(req, "nonce") + str(req, "timestamp"));
        if (!expected.equalsIgnoreCase(str(req, "signature"))) {
            StatsHandlers.send(ex, "{\"code\":-2,\"msg\":\"bad signature\"}");
            return;
        }
        File log = new File(dir, "report/events.log");
        log.getParentFile().mkdirs();
        synchronized (this) {
            Files.write(log.toPath(), (body + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        StatsHandlers.send(ex, "{\"code\":0,\"msg\":\"ok\",\"data\":\"ok\"}");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}

package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.venus.Venus2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's storage and AI servers, on the local HTTP server: the AI server
 * (fUpload, ai/submit, ai/query), the image server (route r: index/uploadImg, vfly/ugatit,
 * vfly/queryUgatit), the STS token of the app server, an OSS bucket, a GCS bucket with resumable
 * uploads and its WUP token call, and downloads of everything stored. Files are kept under a
 * folder of this machine. The AI model is a plain stand-in: a job's result is the colour-inverted
 * copy of the uploaded image (styles: posterised); a job that needs a face fails with make code
 * -101 unless the image has one by the Venus stand-in's rule (Venus2: enough skin-coloured pixels).
 */
public final class StorageHandlers {

    public static final String OSS_BUCKET = "oss";
    public static final String GCS_BUCKET = "gcs";

    private final File dir;
    private final String base;
    private final Gson gson = new Gson();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, String> gcsSessions = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** One AI job: submitted, then done with its result URL, or failed with a make code. */
    static final class Job {
        final String source;
        final String style;
        volatile String result;
        volatile int makeCode;
        volatile boolean done;

        Job(String source, String style) {
            this.source = source;
            this.style = style;
        }
    }

    /**
     * @param base the server's own address, e.g. "http://127.0.0.1:8123", for the URLs it returns
     */
    public StorageHandlers(File dir, String base) {
        this.dir = dir;
        this.base = base;
        dir.mkdirs();
    }

    public void register(HttpServer server) {
        server.createContext("/fUpload", ex -> handle(ex, this::aiUpload));
        server.createContext("/ai/submit", ex -> handle(ex, this::aiSubmit));
        server.createContext("/ai/query", ex -> handle(ex, this::aiQuery));
        server.createContext("/public/getStsToken", ex -> handle(ex, this::stsToken));
        server.createContext("/common/uploadInfo", ex -> handle(ex, this::fimoToken));
        server.createContext("/" + OSS_BUCKET + "/", ex -> handle(ex, this::bucket));
        server.createContext("/" + GCS_BUCKET + "/", ex -> handle(ex, this::bucket));
        server.createContext("/files/", ex -> handle(ex, this::bucket));
        server.createContext("/upload/storage/v1/b/", ex -> handle(ex, this::gcsUpload));
        server.createContext("/", ex -> handle(ex, this::root));
    }

    interface Handler {
        void handle(HttpExchange ex, byte[] body, Map<String, String> query) throws Exception;
    }

    private void handle(HttpExchange ex, Handler h) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            h.handle(ex, body, query(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- AI server ----

    private void aiUpload(HttpExchange ex, byte[] body, Map<String, String> q) throws IOException {
        String url = storeUpload(ex, body);
        json(ex, url == null ? reply(-1, "no upload part", null) : reply(0, "ok", obj("url", url)));
    }

    private void aiSubmit(HttpExchange ex, byte[] body, Map<String, String> q) throws Exception {
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String aiType = str(req, "aiType");
        String raw = "adr" + aiType + str(req, "nonce") + str(req, "timestamp");
        if (!md5(raw).equalsIgnoreCase(str(req, "signature"))) {
            json(ex, reply(-2, "bad signature", null));
            return;
        }
        String source = findSource(req.get("data"));
        if (source == null) {
            json(ex, reply(-3, "no uploaded image in data", null));
            return;
        }
        // An effect whose model needs a face says so in its params' extras (need_face).
        JsonElement needFace = find(req.get("data"), "need_face");
        json(ex, reply(0, "ok", obj("token", startJob(source, needFace != null && needFace.getAsBoolean() ? "face" : null))));
    }

    private void aiQuery(HttpExchange ex, byte[] body, Map<String, String> q) throws IOException {
        Job job = jobs.get(String.valueOf(q.get("token")));
        if (job == null) {
            json(ex, reply(-4, "token not found", null));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", job.done ? 1 : 0);
        data.addProperty("nextRequestTime", job.done ? 0 : 1);
        if (job.done) {
            JsonObject param = new JsonObject();
            param.addProperty("name", "output");
            param.addProperty("value", job.result);
            param.addProperty("makeCode", job.makeCode);
            JsonArray params = new JsonArray();
            params.add(param);
            JsonObject result = new JsonObject();
            result.add("params", params);
            data.add("result", result);
        }
        json(ex, reply(0, "ok", data));
    }

    /** The first value under key anywhere in e (a param of the submitted data), or null. */
    private static JsonElement find(JsonElement e, String key) {
        if (e == null || e.isJsonPrimitive() || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject() && e.getAsJsonObject().has(key)) {
            return e.getAsJsonObject().get(key);
        }
        for (JsonElement child : e.isJsonArray() ? e.getAsJsonArray() : values(e.getAsJsonObject())) {
            JsonElement found = find(child, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The uploaded image a submit names: its file param's local_path holds the upload's URL. */
    private String findSource(JsonElement data) {
        JsonElement url = find(data, "local_path");
        String path = url != null && url.isJsonPrimitive() ? url.getAsString() : "";
        return path.startsWith(base + "/files/") ? path.substring(base.length() + 1) : null;
    }

    private String startJob(String source, String style) {
        String token = UUID.randomUUID().toString();
        Job job = new Job(source, style);
        jobs.put(token, job);
        worker.execute(() -> {
            try {
                BufferedImage img = ImageIO.read(new File(dir, source));
                if (img == null) {
                    job.makeCode = 113;
                } else {
                    BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    int skin = 0;
                    for (int y = 0; y < img.getHeight(); y++) {
                        for (int x = 0; x < img.getWidth(); x++) {
                            int argb = img.getRGB(x, y);
                            skin += Venus2.isSkin(argb) ? 1 : 0;
                            out.setRGB(x, y, style == null ? argb ^ 0x00ffffff : argb & 0xffc0c0c0);
                        }
                    }
                    if ("face".equals(style) && skin < Venus2.MIN_SKIN_SHARE * img.getWidth() * img.getHeight()) {
                        job.makeCode = -101; // no face, by the Venus stand-in's rule
                    } else {
                        String name = "files/" + token + "_result.png";
                        ImageIO.write(out, "png", new File(dir, name));
                        job.result = base + "/" + name;
                    }
                }
            } catch (IOException e) {
                job.makeCode = 112;
            }
            job.done = true;
        });
        return token;
    }

    // ---- image server: POST / with the route in r; WUP calls also come to / ----

    private void root(HttpExchange ex, byte[] body, Map<String, String> q) throws IOException {
        String route = q.get("r");
        if ("index/uploadImg".equals(route)) {
            String url = storeUpload(ex, body);
            json(ex, url == null ? reply(-101, "no upload part", null) : reply(1, "ok", obj("url", url)));
        } else if ("vfly/ugatit".equals(route)) {
            String url = str(JsonParser.parseString(String.valueOf(q.get("data"))).getAsJsonObject(), "url");
            if (url == null || !url.startsWith(base + "/files/")) {
                json(ex, reply(-102, "unknown image", null));
                return;
            }
            json(ex, reply(1, "ok", obj("token", startJob(url.substring(base.length() + 1), q.get("style")))));
        } else if ("vfly/queryUgatit".equals(route)) {
            Job job = jobs.get(String.valueOf(q.get("token")));
            if (job == null) {
                json(ex, reply(-101, "token not found", null));
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("result", job.done ? job.result : null);
            data.addProperty("makeCode", job.done ? job.makeCode : 110);
            json(ex, reply(1, "ok", data));
        } else if (ex.getRequestMethod().equals("POST") && body.length > 0) {
            wup(ex, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The WUP call, in the plain JSON form of the WUP stand-in converter. */
    private void wup(HttpExchange ex, JsonObject call) throws IOException {
        if (!"commui".equals(str(call, "servant")) || !"getStorageToken".equals(str(call, "function"))) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("sFilename", "objects/" + UUID.randomUUID());
        rsp.addProperty("sAccessToken", UUID.randomUUID().toString());
        rsp.addProperty("sDomain", base + "/" + GCS_BUCKET + "/");
        rsp.addProperty("sBucketName", GCS_BUCKET);
        rsp.addProperty("sCacheControl", "public,max-age=31536000");
        json(ex, rsp);
    }

    // ---- OSS: STS tokens, then PUT and GET on the bucket ----

    private void stsToken(HttpExchange ex, byte[] body, Map<String, String> q) throws Exception {
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!md5("adr" + str(req, "event") + str(req, "nonce") + str(req, "timestamp")).equalsIgnoreCase(str(req, "signature"))) {
            json(ex, reply(-2, "bad signature", null));
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("access_key_id", "local-id");
        info.addProperty("access_key_secret", UUID.randomUUID().toString());
        info.addProperty("security_token", UUID.randomUUID().toString());
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.addProperty("endpoint", base);
        data.addProperty("object_key", "objects/" + UUID.randomUUID());
        data.addProperty("server_name", base + "/" + OSS_BUCKET);
        data.addProperty("bucket_name", OSS_BUCKET);
        json(ex, reply(0, "ok", data));
    }

    private void fimoToken(HttpExchange ex, byte[] body, Map<String, String> q) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("accessKeyId", "local-id");
        data.addProperty("accessKeySecret", UUID.randomUUID().toString());
        data.addProperty("securityToken", UUID.randomUUID().toString());
        data.addProperty("endpoint", base);
        data.addProperty("filename", "objects/" + UUID.randomUUID());
        data.addProperty("domain", base + "/" + OSS_BUCKET);
        data.addProperty("bucketName", OSS_BUCKET);
        json(ex, data);
    }

    /** PUT stores the body under the path, GET serves what is stored there (from a "bytes=N-" range on). */
    private void bucket(HttpExchange ex, byte[] body, Map<String, String> q) throws IOException {
        File file = new File(dir, ex.getRequestURI().getPath().substring(1));
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if ("PUT".equals(ex.getRequestMethod())) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            send(ex, 200, "text/plain", new byte[0]);
        } else if (file.isFile()) {
            byte[] data = Files.readAllBytes(file.toPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            send(ex, from > 0 ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(data, Math.min(from, data.length), data.length));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * GCS resumable upload: the first POST, with a bearer token, opens a session (Location); the
     * next one sends the bytes to the session's URL.
     */
    private void gcsUpload(HttpExchange ex, byte[] body, Map<String, String> q) throws IOException {
        String path = ex.getRequestURI().getPath();
        String bucket = path.substring("/upload/storage/v1/b/".length(), path.length() - "/o".length());
        if (q.containsKey("upload_id")) {
            String name = gcsSessions.remove(q.get("upload_id"));
            if (name == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            File file = new File(dir, bucket + "/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            json(ex, obj("name", name));
        } else if (!String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")) {
            send(ex, 401, "text/plain", new byte[0]);
        } else {
            String id = UUID.randomUUID().toString();
            gcsSessions.put(id, q.get("name"));
            ex.getResponseHeaders().add("Location", base + path + "?uploadType=resumable&upload_id=" + id);
            send(ex, 200, "text/plain", new byte[0]);
        }
    }

    // ---- helpers ----

    /** Stores the multipart part "upload" under files/ and returns its download URL. */
    private String storeUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int fn = headers.indexOf("filename=\"");
            if (headers.contains("name=\"upload\"") && fn >= 0) {
                String name = new File(headers.substring(fn + 10, headers.indexOf('"', fn + 10))).getName();
                String stored = "files/" + UUID.randomUUID() + "_" + name;
                File file = new File(dir, stored);
                file.getParentFile().mkdirs();
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                Files.write(file.toPath(), content);
                return base + "/" + stored;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Iterable<JsonElement> values(JsonObject o) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            a.add(e.getValue());
        }
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private void json(HttpExchange ex, JsonElement o) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

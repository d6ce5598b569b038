package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, on the local HTTP server: the material catalogue that it ships
 * (getMaterialCate, getMaterial with paging, getMaterialConfById) for each source type (templates,
 * backgrounds, effects, stickers, fonts), the placeholder images of its items (one plain colour per
 * category), the zips of templates, effects and fonts (a background image, uiinfo.conf and an
 * effect file, at the paths that each item's extra names), and the IP lookup /misc/ipIp (an address of this machine or its
 * network resolves to the machine's own locale country).
 */
public final class CatalogueHandlers {

    /** The shipped catalogue: source type, category, title, item count, cover colour. */
    private static final Object[][] CATEGORIES = {
            {"Template", "portrait", "Portrait", 10, 0xE57373},
            {"Template", "pets", "Pets", 10, 0x64B5F6},
            {"Template", "scenery", "Scenery", 8, 0x81C784},
            {"BgImg", "plain", "Plain", 4, 0xFFD54F},
            {"Effect", "filter", "Filter", 3, 0xBA68C8},
            {"Sticker", "shapes", "Shapes", 4, 0xFF8A65},
            {"Font", "basic", "Basic", 2, 0x4DB6AC},
            {"Effect", "ai", "AI", 4, 0x9575CD},
    };

    /**
     * The AI effects, by place in their category: the photo goes to the AI server (ai/submit), as
     * the whole effect (kind 1: no zip), as the input of an embedded effect (kind 3: a zip whose
     * input has ai_tasks), one whose model needs a face (the AI stand-in looks for one in the
     * photo), and a kind 3 filter.
     */
    private static final String[] AI_EFFECTS = {
            "{\"input_list\":[{\"type\":\"image\",\"server_ai_type\":\"cartoon\","
                    + "\"server_input_cfg\":{\"params\":[{\"type\":\"file\",\"server_ai_type\":\"cartoon\"}]}}]}",
            "{\"video_input\":{\"video_effect\":\"/effect0.ofeffect\"},\"input_list\":[{\"type\":\"image\",\"ai_tasks\":"
                    + "[{\"server_input_cfg\":{\"params\":[{\"type\":\"file\",\"server_ai_type\":\"cartoon\"}]}}]}]}",
            "{\"input_list\":[{\"type\":\"image\",\"server_ai_type\":\"face\",\"server_input_cfg\":{\"params\":"
                    + "[{\"type\":\"file\",\"server_ai_type\":\"face\",\"extras\":{\"need_face\":true}}]}}]}",
            "{\"effect_tag\":\"filter\",\"video_input\":{\"video_effect\":\"/effect0.ofeffect\"},\"input_list\":[{\"type\":\"image\","
                    + "\"ai_tasks\":[{\"server_input_cfg\":{\"params\":[{\"type\":\"file\",\"server_ai_type\":\"cartoon\"}]}}]}]}",
    };

    private final String base;
    private final Gson gson = new Gson();
    private final List<JsonObject> items = new ArrayList<>();
    private final Map<Integer, Integer> colours = new HashMap<>();

    /**
     * @param base the server's own address, e.g. "http://127.0.0.1:8123", for the URLs it returns
     */
    public CatalogueHandlers(String base) {
        this.base = base;
        int id = 101;
        for (Object[] c : CATEGORIES) {
            for (int i = 1; i <= (Integer) c[3]; i++, id++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("source_type", (String) c[0]);
                item.addProperty("type", (String) c[1]);
                item.addProperty("cover", base + "/picCut/static/cover_" + id + ".png");
                item.addProperty("img_url", base + "/picCut/static/cover_" + id + ".png");
                // The last template of each category is locked behind a reward ad.
                item.addProperty("locks", c[0].equals("Template") && i == (Integer) c[3] ? 1 : 0);
                item.addProperty("create_time", "2024-01-01 00:00:00");
                item.addProperty("update_time", "2024-01-01 00:00:00");
                String source = (String) c[0];
                if (c[1].equals("ai")) {
                    if (AI_EFFECTS[i - 1].contains("ai_tasks")) {
                        item.addProperty("zip_url", base + "/picCut/static/zip_" + id + ".zip");
                    }
                    item.add("extra", gson.fromJson(AI_EFFECTS[i - 1], JsonObject.class));
                } else if (!source.equals("BgImg") && !source.equals("Sticker")) {
                    item.addProperty("zip_url", base + "/picCut/static/zip_" + id + ".zip");
                    item.add("extra", gson.fromJson(source.equals("Template")
                            ? "{\"input_list\":[{\"id\":\"img\",\"type\":\"image\",\"path\":\"/input.png\","
                            + "\"uiinfo_path\":\"/uiinfo.conf\",\"width\":544,\"height\":960}],"
                            + "\"video_input\":{\"video_path\":\"/bg.png\",\"video_effect\":\"/effect0.ofeffect\"}}"
                            : "{\"effect_tag\":\"filter\",\"video_input\":{\"video_effect\":\"/effect0.ofeffect\"}"
                            + (source.equals("Effect") ? ",\"input_list\":[{\"type\":\"image\",\"path\":\"/input.png\"}]}" : "}"),
                            JsonObject.class));
                }
                items.add(item);
                colours.put(id, (Integer) c[4]);
            }
        }
    }

    public void register(HttpServer server) {
        server.createContext("/picCut/material/getMaterialCate", ex -> handle(ex, this::categories));
        server.createContext("/picCut/material/getMaterial", ex -> handle(ex, this::materials));
        server.createContext("/picCut/material/getMaterialConfById", ex -> handle(ex, this::materialById));
        server.createContext("/picCut/static/", ex -> handle(ex, this::cover));
        server.createContext("/misc/ipIp", ex -> handle(ex, this::ipInfo));
    }

    interface Handler {
        void handle(HttpExchange ex, Map<String, String> query) throws Exception;
    }

    private void handle(HttpExchange ex, Handler h) throws IOException {
        try {
            h.handle(ex, query(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Items of source_type (and category type, when given), page by page (1-based), num a page. */
    private void materials(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.getOrDefault("type", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (item.get("source_type").getAsString().equals(q.get("source_type"))
                    && (type.isEmpty() || item.get("type").getAsString().equals(type))) {
                found.add(item);
            }
        }
        int num = Math.max(1, Integer.parseInt(q.getOrDefault("num", "10")));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(found.size(), page * num); i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", found.size());
        data.addProperty("totalPageCount", (found.size() + num - 1) / num);
        data.add("list", list);
        json(ex, reply(0, "ok", data));
    }

    /** The categories of each source type, in catalogue order. */
    private void categories(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, JsonArray> bySource = new java.util.LinkedHashMap<>();
        for (Object[] c : CATEGORIES) {
            JsonObject cell = new JsonObject();
            cell.addProperty("name", (String) c[2]);
            cell.addProperty("type", (String) c[1]);
            bySource.computeIfAbsent((String) c[0], k -> new JsonArray()).add(cell);
        }
        JsonArray list = new JsonArray();
        bySource.forEach((source, cates) -> {
            JsonObject o = new JsonObject();
            o.addProperty("source_type", source);
            o.add("cates", cates);
            list.add(o);
        });
        JsonObject data = new JsonObject();
        data.add("list", list);
        json(ex, reply(0, "ok", data));
    }

    private void materialById(HttpExchange ex, Map<String, String> q) throws IOException {
        for (JsonObject item : items) {
            if (item.get("id").getAsString().equals(q.get("id"))) {
                json(ex, reply(0, "ok", item));
                return;
            }
        }
        json(ex, reply(-1, "material not found", null));
    }

    /**
     * cover_<id>.png: a 360x480 image in the colour of the item's category; zip_<id>.zip: the item's
     * package, bg.png (544x960, same colour), uiinfo.conf and effect0.ofeffect (a template's: one
     * segmentation filter that renders its input picture; any other item's: no filters).
     */
    private void cover(HttpExchange ex, Map<String, String> q) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/picCut/static/".length());
        int id = name.matches("(cover_\\d+\\.png|zip_\\d+\\.zip)") ? Integer.parseInt(name.replaceAll("\\D", "")) : 0;
        Integer colour = colours.get(id);
        if (colour == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.endsWith(".png")) {
            send(ex, 200, "image/png", png(colour, 360, 480));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("bg.png"));
            zip.write(png(colour, 544, 960));
            zip.putNextEntry(new java.util.zip.ZipEntry("uiinfo.conf"));
            zip.write("{\"width\":1.0,\"aspect\":1.0,\"centerPointX\":0.5,\"centerPointY\":0.5}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("effect0.ofeffect"));
            JsonObject item = items.stream().filter(i -> i.get("id").getAsInt() == id).findFirst().get();
            String filters = !item.get("source_type").getAsString().equals("Template") ? ""
                    : "{\"ext_data\":{\"luaScriptName\":\"piccutsegmentation.oflua\"},\"paramres\":{\"RenderFile\":{\"resName\":"
                    + item.getAsJsonObject("extra").getAsJsonArray("input_list").get(0).getAsJsonObject().get("path") + "}}}";
            zip.write(("{\"ofversion\":\"1.0\",\"filter_list\":[" + filters + "]}").getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, "application/zip", out.toByteArray());
    }

    private static byte[] png(int colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void ipInfo(HttpExchange ex, Map<String, String> q) throws IOException {
        InetAddress address = ex.getRemoteAddress().getAddress();
        if (!address.isLoopbackAddress() && !address.isSiteLocalAddress() && !address.isLinkLocalAddress()) {
            json(ex, reply(-1, "address not in the lookup table", null));
            return;
        }
        Locale locale = Locale.getDefault();
        String country = locale.getCountry().isEmpty() ? "US" : locale.getCountry();
        JsonObject data = new JsonObject();
        data.addProperty("country_code", country);
        data.addProperty("country_name", new Locale("", country).getDisplayCountry(Locale.US));
        data.addProperty("city_name", "");
        data.addProperty("region_name", "");
        json(ex, reply(0, "ok", data));
    }

    private static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data instanceof JsonObject) {
            o.add("data", (JsonObject) data);
        }
        return o;
    }

    private void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}

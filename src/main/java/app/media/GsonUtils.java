/*
 * Wraps a shared Gson built without HTML escaping and in lenient mode, which the methods without a
 * Gson parameter use.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.Type;

public class GsonUtils {
    public static final Gson GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .setLenient()
        .create();

    public static <T> T safeFromJson(Gson gson, String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromReader(Reader reader, Type type) {
        // Unlike fromJson, this does not catch syntax errors.
        return GSON.fromJson(reader, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return safeFromJson(GSON, json, type);
    }

    public static String toJsonWith(Gson gson, Object object) {
        return gson.toJson(object);
    }

    public static String toJson(Object object) {
        return toJsonWith(GSON, object);
    }
}

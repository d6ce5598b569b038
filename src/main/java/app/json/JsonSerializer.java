/*
 * Serializes objects to JSON with Gson, either through a caller-supplied instance or one shared
 * static instance.
 */
package app.json;

import com.google.gson.Gson;

public class JsonSerializer {
    public static final Gson gson = new Gson();

    public static String toJsonWith(final Gson gson,
                                                    Object src) {
        return gson.toJson(src);
    }

    public static String toJson(Object src) {
        return toJsonWith(gson, src);
    }
}

package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config (firebase-config is not served, and its backend can't be
 * had): fetchAndActivate reads the key/value JSON object of /remoteconfig on the app's local
 * server (the address in the system property piccut.server) and makes it the active values;
 * without that address the fetch fails and the active values stay.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> active = new ConcurrentHashMap<>();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The active value of the key, or "" when it has none. */
    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(() -> {
            String server = System.getProperty("piccut.server");
            try {
                if (server == null) {
                    throw new IllegalStateException("no remote config server");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "/remoteconfig").openConnection();
                try (InputStream in = connection.getInputStream()) {
                    JsonObject values = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    active.clear();
                    for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                        active.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
                source.setResult(true);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }
}

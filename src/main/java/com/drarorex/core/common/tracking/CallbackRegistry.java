/*
 * A singleton map from non-empty string keys to one-shot callbacks. register() replaces any
 * callback already held under the same key. dispatch() removes the entry before invoking it, so
 * each registration fires at most once and a repeated dispatch does nothing. Empty or null keys
 * are ignored by both methods.
 */
package com.drarorex.core.common.tracking;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackRegistry {
    private static volatile CallbackRegistry ourInstance;

    private final Map<String, Callback> callbacks = new ConcurrentHashMap<>(2);

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        if (ourInstance == null) {
            synchronized (CallbackRegistry.class) {
                if (ourInstance == null) {
                    ourInstance = new CallbackRegistry();
                }
            }
        }
        return ourInstance;
    }

    public final void register(String key, Callback callback) {
        if (TextUtils.isEmpty(key)) return;
        // ConcurrentHashMap rejects null values, so a null callback makes put throw
        // NullPointerException.
        callbacks.put(key, callback);
    }

    public final void dispatch(String key) {
        if (TextUtils.isEmpty(key)) return;

        // Removing before calling means that of two concurrent dispatches for one key, only one
        // receives the callback.
        Callback callback = callbacks.remove(key);

        if (callback != null) {
            callback.onResult(key);
        }
    }

    public interface Callback {
        void onResult(String placementId);
    }
}

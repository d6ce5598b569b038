/*
 * Process-wide fan-out hub for statistics: one lazily created instance holds a map from key to
 * StatsListener and forwards every lifecycle and event call to each stored listener. Listeners are
 * added under a class name or any string key, and the first one stored for a key stays, so later
 * puts for that key are ignored. The map is concurrent, so forwarding while another thread
 * registers does not throw ConcurrentModificationException.
 */
package app.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class StatsDispatcher implements StatsListener {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile StatsDispatcher instance;
    public ConcurrentHashMap<String, StatsListener> listeners = new ConcurrentHashMap<>();

    public static StatsDispatcher getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (StatsDispatcher.class) {
                if (instance == null) {
                    instance = new StatsDispatcher();
                }
            }
        }
        return instance;
    }

    @Override // app.stats.StatsListener
    public void onResume(Context context) {
        // Listeners are called in map iteration order, not registration order; the same pattern
        // holds for every forwarding method below.
        if (this.listeners.size() > 0) {
            for (StatsListener statsListener : this.listeners.values()) {
                if (statsListener != null) {
                    statsListener.onResume(context);
                }
            }
        }
    }

    @Override // app.stats.StatsListener
    public void onPause(Context context) {
        if (this.listeners.size() > 0) {
            for (StatsListener statsListener : this.listeners.values()) {
                if (statsListener != null) {
                    statsListener.onPause(context);
                }
            }
        }
    }

    @Override // app.stats.StatsListener
    public void onEvent(String eventId) {
        if (this.listeners.size() > 0) {
            for (StatsListener statsListener : this.listeners.values()) {
                if (statsListener != null) {
                    statsListener.onEvent(eventId);
                }
            }
        }
    }

    @Override // app.stats.StatsListener
    public void onEventWithLabel(String eventId, String label) {
        if (this.listeners.size() > 0) {
            for (StatsListener statsListener : this.listeners.values()) {
                if (statsListener != null) {
                    statsListener.onEventWithLabel(eventId, label);
                }
            }
        }
    }

    @Override // app.stats.StatsListener
    public void onEventWithMap(String eventId, String label, HashMap<String, String> params) {
        if (this.listeners.size() > 0) {
            for (StatsListener statsListener : this.listeners.values()) {
                if (statsListener != null) {
                    statsListener.onEventWithMap(eventId, label, params);
                }
            }
        }
    }

    /**
     * Keys by fully qualified class name, so a second listener registered under the same class is
     * dropped.
     */
    public void registerListener(Class<? extends StatsListener> cls, StatsListener statsListener) {
        putListener(cls.getName(), statsListener);
    }

    public void putListener(String key, StatsListener statsListener) {
        // A null key is ignored and an existing key keeps its first listener; a null listener with
        // a new key makes ConcurrentHashMap.put throw NullPointerException.
        if (key != null && this.listeners.get(key) == null) {
            this.listeners.put(key, statsListener);
        }
    }
}

/*
 * Receives resume and pause notifications with a Context, plus events by id, optionally with a
 * label and a string parameter map.
 */
package app.stats;

import android.content.Context;

import java.util.HashMap;

public interface StatsListener {
    void onEvent(String eventId);

    void onEventWithLabel(String eventId, String label);

    void onEventWithMap(String eventId, String label, HashMap<String, String> params);

    void onPause(Context context);

    void onResume(Context context);
}

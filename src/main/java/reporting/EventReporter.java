package reporting;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.stats.StatsListener;

/**
 * A statistics sink that takes each app event as one report(action, event, time, label, params);
 * registered with StatsDispatcher it gets every event the screens send.
 */
public interface EventReporter extends StatsListener {
    void report(int action, String event, long time, String label, Map<String, String> params);

    @Override
    default void onEvent(String eventId) {
        report(0, eventId, System.currentTimeMillis(), null, null);
    }

    @Override
    default void onEventWithLabel(String eventId, String label) {
        report(0, eventId, System.currentTimeMillis(), label, null);
    }

    @Override
    default void onEventWithMap(String eventId, String label, HashMap<String, String> params) {
        report(0, eventId, System.currentTimeMillis(), label, params);
    }

    @Override
    default void onPause(Context context) {
    }

    @Override
    default void onResume(Context context) {
    }
}

/*
 * Receives analytics events: an id with a message, or just a name.
 */
package app.jalvevan;

public interface StatsReporter {
    void recordEvent(String eventId, String message);
    void onEvent(String eventName);
}

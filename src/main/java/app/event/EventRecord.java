/*
 * Defines an event record built from a timestamp, event, value, quantity and detail.
 */
package app.event;

public class EventRecord {

    public EventRecord(long timestamp,
                       String event,
                       String value,
                       long quantity,
                       String detail) {
    }
}

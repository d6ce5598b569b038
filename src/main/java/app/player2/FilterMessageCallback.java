/*
 * Callback interface that receives a single event string through onEvent.
 */
package app.player2;

public interface FilterMessageCallback {
    void onEvent(String event);
}

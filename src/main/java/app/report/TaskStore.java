/*
 * Looks up packets by index and cancels or removes entries by key.
 */
package app.report;

import app.packet.Packet;

public interface TaskStore {
    void cancel(String key);

    Packet getRequest(int index);

    void remove(String key);
}

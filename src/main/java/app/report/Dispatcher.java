/*
 * Queues packets; registered callbacks receive a result code, the packet and a message.
 */
package app.report;

import app.packet.Packet;

public interface Dispatcher {

    public interface Callback {
        void onResult(int result, Packet packet, String message);
    }

    void addCallback(Callback callback);

    void enqueue(Packet packet);
}

/*
 * Maps one packet to the packet that intercept returns.
 */
package app.report;

import app.packet.Packet;

public interface RequestInterceptor {
    Packet intercept(Packet packet);
}

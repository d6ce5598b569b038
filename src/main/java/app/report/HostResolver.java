/*
 * Hooks around HTTP calls: describes a packet's request, observes call start and failure, and
 * resolves a host name to addresses.
 */
package app.report;

import okhttp3.Call;
import app.packet.Packet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface HostResolver {
    String describeRequest(Packet packet);

    void onCallStart(Call call);

    void onFailure(Call call, IOException iOException);

    List<InetAddress> lookup(String host) throws UnknownHostException;
}

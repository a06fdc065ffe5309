// Stand-in for Minecraft: Connection, one end of the in-memory link between the integrated server and the client; packets wait until the other side's tick.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private final Deque<Packet<?>> inbound = new ArrayDeque<>();
    private Connection peer;
    private PacketListener listener;

    /** Two joined ends: [0] the server's, [1] the client's. */
    public static Connection[] pair() {
        Connection server = new Connection();
        Connection client = new Connection();
        server.peer = client;
        client.peer = server;
        return new Connection[] {server, client};
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public void send(Packet<?> packet) {
        peer.inbound.add(packet);
    }

    /** Handles every packet that has arrived, in order, each followed by the work it queued on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleArrived(Runnable runQueuedWork) {
        Packet packet;
        while ((packet = inbound.poll()) != null) {
            packet.handle(listener);
            runQueuedWork.run();
        }
    }
}

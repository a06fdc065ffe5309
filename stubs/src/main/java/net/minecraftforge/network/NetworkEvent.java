// Stand-in for Forge: NetworkEvent.Context, what a packet handler is told about the packet it got.
package net.minecraftforge.network;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Queue<Runnable> workQueue;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender, Queue<Runnable> workQueue) {
            this.direction = direction;
            this.sender = sender;
            this.workQueue = workQueue;
        }

        /** Runs the work on the receiving side's main thread, with its queued tasks. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            workQueue.add(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }

        /** The player who sent it, on the server; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}

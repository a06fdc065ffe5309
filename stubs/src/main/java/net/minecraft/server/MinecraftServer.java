// Stand-in for Minecraft: the integrated server, with one level, one player and a queue of work for its main thread.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class MinecraftServer {
    private final ServerLevel level = new ServerLevel();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerPlayer player;
    private final Connection connection;

    public MinecraftServer(Connection connection) {
        this.connection = connection;
        this.player = new ServerPlayer(level);
        this.player.connection = new ServerGamePacketListenerImpl(this, player, connection);
        connection.setListener(player.connection);
        level.addPlayer(player);
    }

    public ServerLevel overworld() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public Queue<Runnable> tasks() {
        return tasks;
    }

    /** One server tick: arrived packets, queued work, then the level. */
    public void tick() {
        connection.handleArrived(this::runTasks);
        level.tick();
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}

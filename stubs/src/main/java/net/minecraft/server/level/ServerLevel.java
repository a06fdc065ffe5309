// Stand-in for Minecraft: ServerLevel, the integrated server's level; block changes and block entity data go to the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel() {
        super(false);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** sendBlockUpdated: the block, and the block entity's update packet, go to every player */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockState current = m_8055_(pos);
        BlockEntity blockEntity = m_7702_(pos);
        Packet<ClientGamePacketListener> dataPacket = blockEntity == null ? null : blockEntity.m_58483_();
        for (ServerPlayer player : players) {
            player.connection.send(listener -> listener.handleBlockUpdate(pos, current));
            if (dataPacket != null) {
                player.connection.send(dataPacket);
            }
        }
    }

    /** One server tick: game time, block entity tickers, then each player's open menu. */
    public void tick() {
        setGameTime(m_46467_() + 1);
        tickBlockEntities();
        for (ServerPlayer player : List.copyOf(players)) {
            player.tickMenu();
        }
    }

    /**
     * Saves every block entity and loads it again, as unloading and reloading its chunk does: the old
     * one is removed, a new one is made from the saved tag, and the client gets the chunk again.
     */
    public void saveAndReloadChunks() {
        List<BlockPos> positions = new ArrayList<>();
        List<CompoundTag> updateTags = new ArrayList<>();
        for (BlockEntity old : blockEntities()) {
            CompoundTag saved = old.m_187482_();
            BlockPos pos = old.m_58899_();
            removeBlockEntity(pos);
            BlockEntity loaded = old.getType().create(pos, m_8055_(pos));
            loaded.m_142466_(saved);
            addBlockEntity(loaded);
            positions.add(pos);
            updateTags.add(loaded.m_5995_());
        }
        for (ServerPlayer player : players) {
            player.connection.send(listener -> listener.handleChunkBlockEntities(positions, updateTags));
        }
    }
}

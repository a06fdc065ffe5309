// Stand-in for Minecraft: ClientGamePacketListener, what the client does with the server's packets.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.state.BlockState;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockUpdate(BlockPos pos, BlockState state);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    /** A chunk sent again: each block entity there is made anew from its update tag. */
    void handleChunkBlockEntities(List<BlockPos> positions, List<CompoundTag> updateTags);

    void handleOpenScreen(int containerId, MenuType<?> type, Component title, byte[] extraData);

    void handleContainerSetData(int containerId, int slot, int value);

    void handleContainerClose(int containerId);

    void handleCustomPayload(ResourceLocation channel, byte[] data);
}

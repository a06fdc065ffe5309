// Stand-in for Minecraft: ServerGamePacketListener, what the server does with a client's packets.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public interface ServerGamePacketListener extends PacketListener {
    /**
     * Handlers take decoded values here, where the game's interface takes each packet object.
     */
    void handleUseItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hitResult);

    void handlePlayerAction(BlockPos pos);

    void handleMovePlayer(double x, double y, double z);

    void handleContainerClose(int containerId);

    void handleCustomPayload(ResourceLocation channel, byte[] data);
}

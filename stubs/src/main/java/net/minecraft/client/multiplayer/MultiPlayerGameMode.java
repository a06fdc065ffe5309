// Stand-in for Minecraft: MultiPlayerGameMode, a player's clicks on blocks, sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Right-clicks a face of a block with an item in hand (ItemStack.EMPTY for an empty hand), at the face's centre. */
    public void useItemOn(ItemLike item, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.m_82512_(pos).m_82549_(new Vec3(face.m_122429_() * 0.5D, face.m_122430_() * 0.5D, face.m_122431_() * 0.5D));
        ItemStack stack = item == null ? ItemStack.f_41583_ : new ItemStack(item);
        connection.sendUseItemOn(stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Breaks a block. */
    public void destroyBlock(BlockPos pos) {
        connection.sendDestroyBlock(pos);
    }
}

// Stand-in for Minecraft: ServerPlayerGameMode, a player's block actions as the server carries them out.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Uses the clicked block; if that does nothing, the item in hand is used on it (a block item places its block). */
    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        Level level = player.m_9236_();
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.m_8055_(pos);
        player.lookAt(hitResult.getLocation());
        InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hitResult);
        if (result.consumesAction()) {
            return result;
        }
        if (!stack.isEmpty() && stack.m_41720_() instanceof BlockItem blockItem) {
            return blockItem.place(new BlockPlaceContext(level, player, hand, stack, hitResult));
        }
        return InteractionResult.PASS;
    }

    /** Breaks a block: playerWillDestroy, removal, then the drops unless the player is in creative mode. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        Block block = state.m_60734_();
        block.m_5707_(level, pos, state, player);
        boolean removed = level.m_7731_(pos, Blocks.AIR.m_49966_(), 3);
        if (removed && !player.m_7500_()) {
            level.dropResources(state);
        }
        return removed;
    }
}

// Stand-in for Minecraft: BlockItem, an item that places its block where a player clicks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        registerBlockItem(block, this);
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }

    /** place: the block's placement state, set, then setPlacedBy */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = block.m_5573_(context);
        // Unlike Minecraft, canSurvive is not checked and only players obstruct placement.
        if (state == null || !level.m_45752_(state, pos, CollisionContext.m_82749_())) {
            return InteractionResult.FAIL;
        }
        if (!level.m_7731_(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(state.m_60734_())) {
            placed.m_60734_().m_6402_(level, pos, placed, context.getPlayer(), context.getItemInHand());
        }
        // The held stack is never shrunk here; Minecraft takes one item unless the player is in
        // creative.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}

/*
 * Makes the invisible filler cells of a multi-block LED stage screen, each recording through
 * X_OFFSET and Y_OFFSET where it sits relative to the screen's main block. getMainPos turns a
 * part's offsets back into the main block's position. A click goes from there to the group root
 * found by StageLedScreenBlock and opens the root block entity's menu. Breaking or replacing a
 * part on the server also removes the main block, but only after checking that the main still
 * faces the same way and that its cell for these offsets lands on this part, so a stray part
 * cannot take down an unrelated screen.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class StageLedScreenPartBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * X_OFFSET spans 0..2 and Y_OFFSET spans 0..1, so one main block can have filler cells up to
     * three across and two high.
     */
    public static final IntegerProperty X_OFFSET = IntegerProperty.m_61631_("x_offset", 0, 2);
    public static final IntegerProperty Y_OFFSET = IntegerProperty.m_61631_("y_offset", 0, 1);

    public StageLedScreenPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is NORTH with offsets 0 and 1, which is the cell directly above the
        // main block.
        m_49959_(f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(X_OFFSET, 0)
            .m_61124_(Y_OFFSET, 1));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE, so nothing is drawn for the part itself.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done by turning the mirror into a rotation for the current facing and
        // rotating the whole state, which leaves both offsets unchanged.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, X_OFFSET, Y_OFFSET);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The four outline-type shapes all reuse the screen's per-facing cell shape, so the parts
        // and the main block line up as one panel.
        return StageLedScreenBlock.getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return StageLedScreenBlock.getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return StageLedScreenBlock.getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return StageLedScreenBlock.getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // Empty, unlike the four shapes above.
        return Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only the server opens the menu; the client just receives the sided success result from
        // the return line.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            Direction facing = state.m_61143_(FACING);
            BlockPos mainPos = getMainPos(pos, state);
            // A click on any part resolves to the group root, so every part of a screen group
            // opens the same root block entity's menu; if no screen block entity is at the root,
            // nothing opens.
            BlockPos rootPos = StageLedScreenBlock.findGroupRoot(level, mainPos, facing);
            if (level.m_7702_(rootPos) instanceof StageLedScreenBlockEntity screen) {
                // rootPos is sent along with the open request so the client side knows which
                // screen the menu belongs to.
                NetworkHooks.openScreen(serverPlayer, screen, rootPos);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block yields the screen item, because the part has no item of its own.
        return new ItemStack(StageBox.STAGE_LED_SCREEN_ITEM.get());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative players remove the main block without a drop; all other players get the drop
        // from the main block.
        removeMain(level, pos, state, !player.m_7500_());
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block counts, so a state change of this same block leaves
        // the main alone. If the player-break hook above already removed the main, its position no
        // longer holds a screen and this second call does nothing.
        if (!state.m_60713_(newState.m_60734_())) {
            removeMain(level, pos, state, true);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    // The part sits xOffset cells along the screen's horizontal direction and yOffset cells above the main block.
    public static BlockPos getMainPos(BlockPos partPos, BlockState state) {
        Direction facing = state.m_61143_(FACING);
        int xOffset = state.m_61143_(X_OFFSET);
        int yOffset = state.m_61143_(Y_OFFSET);
        Direction right = StageLedScreenBlock.getHorizontalDirection(facing);
        // Example: offsets 2 and 1 at (10, 65, 5), with right pointing east, move two cells west
        // and one down to (8, 64, 5).
        return partPos.m_5484_(right.m_122424_(), xOffset).m_6625_(yOffset);
    }

    private static void removeMain(Level level, BlockPos partPos, BlockState partState, boolean dropBlock) {
        // Client calls stop here, so the removal only runs on the server.
        if (level.f_46443_) {
            return;
        }
        Direction facing = partState.m_61143_(FACING);
        BlockPos mainPos = getMainPos(partPos, partState);
        BlockState mainState = level.m_8055_(mainPos);
        // All three checks must pass: the main position still holds a screen, that screen faces
        // the same way, and its cell for these offsets is exactly this part's position.
        if (mainState.m_60713_(StageBox.STAGE_LED_SCREEN.get())
                && mainState.m_61143_(StageLedScreenBlock.FACING) == facing
                && StageLedScreenBlock.getCellPos(mainPos, facing, partState.m_61143_(X_OFFSET), partState.m_61143_(Y_OFFSET)).equals(partPos)) {
            level.m_46961_(mainPos, dropBlock);
        }
    }
}

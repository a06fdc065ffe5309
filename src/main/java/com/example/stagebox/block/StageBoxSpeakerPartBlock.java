/*
 * Makes a non-rendering companion block of a two-block speaker that hands all behaviour to the
 * speaker's main block. It locates that main block with StageBoxSpeakerBlock.getMainPos, using its
 * own position and FACING. Every shape query but one returns a single box that is one block wide
 * and two tall. Clicking it on the server opens the menu of the main block's
 * StageBoxSpeakerBlockEntity. Breaking or replacing it also breaks the main block, but only while
 * that block still faces the same way and maps its part position back here.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class StageBoxSpeakerPartBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * The box spans the full one-block footprint and reaches two blocks up, so the part's outline
     * and collision also cover the space above it.
     */
    private static final VoxelShape FOOTPRINT_SHAPE = Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, 2.0D, 1.0D);

    public StageBoxSpeakerPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces NORTH until FACING is set to something else.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The part draws no model of its own.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // This query alone returns Shapes.m_83040_() instead of FOOTPRINT_SHAPE.
        return Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hitResult) {
        // Only the side where level.f_46443_ is false opens a menu, and only for a ServerPlayer.
        // The main block's position serves both as the provider's block entity location and as the
        // extra data sent with the screen.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BlockPos mainPos = StageBoxSpeakerBlock.getMainPos(pos, state.m_61143_(FACING));
            // If no StageBoxSpeakerBlockEntity sits at the main position, nothing opens, but the
            // same result is still returned.
            if (level.m_7702_(mainPos) instanceof StageBoxSpeakerBlockEntity blockEntity) {
                NetworkHooks.openScreen(serverPlayer, blockEntity, mainPos);
            }
        }
        // The result is chosen only from level.f_46443_, not from whether a menu was opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(StageBox.STAGEBOX_SPEAKER_ITEM.get());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Drops from the main block are suppressed when player.m_7500_() is true. The main block
        // is handled before the part's own super call runs.
        removeMain(level, pos, state, !player.m_7500_());
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block removes the main block. A state change of this same
        // block, such as a new FACING, leaves it alone.
        if (!state.m_60713_(newState.m_60734_())) {
            removeMain(level, pos, state, true);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    // Breaks the main speaker block this part belongs to, if it is still there and still points at this part.
    private static void removeMain(Level level, BlockPos pos, BlockState state, boolean dropBlock) {
        // Returns at once when level.f_46443_ is set, so only the other side breaks the main
        // block.
        if (level.f_46443_) {
            return;
        }

        Direction facing = state.m_61143_(FACING);
        BlockPos mainPos = StageBoxSpeakerBlock.getMainPos(pos, facing);
        BlockState mainState = level.m_8055_(mainPos);
        // All three checks must hold: the block is the speaker, it has the same FACING, and its
        // part position is exactly pos. A part standing next to an unrelated speaker therefore
        // never breaks that speaker.
        if (mainState.m_60713_(StageBox.STAGEBOX_SPEAKER.get())
                && mainState.m_61143_(StageBoxSpeakerBlock.FACING) == facing
                && StageBoxSpeakerBlock.getPartPos(mainPos, facing).equals(pos)) {
            level.m_46961_(mainPos, dropBlock);
        }
    }
}

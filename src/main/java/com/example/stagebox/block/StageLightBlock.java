/*
 * Defines a stage light block that has a block entity, a horizontal facing, a mounting face and an
 * ACTIVE flag that starts false. Each instance keeps the StageLightType it was built with.
 * Whenever a light is placed or removed as a different block on the server, the speaker-wire
 * network at that position is marked changed. isStageLight lets other code recognise the two
 * registered light blocks.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class StageLightBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Unlike FACING, which is horizontal only, ATTACHMENT allows all six directions, including UP
     * and DOWN.
     */
    public static final DirectionProperty ATTACHMENT = DirectionProperty.m_61549_("attachment", Direction.values());
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /**
     * The shape is the union of two boxes. One is a base plate 3/16 high spanning 3/16 to 13/16
     * across. The other is a narrower body from 1/4 to 3/4 that rises from the plate's top to 3/4
     * of the block.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
        Shapes.m_83048_(0.1875D, 0.0D, 0.1875D, 0.8125D, 0.1875D, 0.8125D),
        Shapes.m_83048_(0.25D, 0.1875D, 0.25D, 0.75D, 0.75D, 0.75D));

    private final StageLightType lightType;

    public StageLightBlock(BlockBehaviour.Properties properties, StageLightType lightType) {
        super(properties);
        this.lightType = lightType;
        m_49959_(f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(ATTACHMENT, Direction.UP)
            .m_61124_(ACTIVE, false));
    }

    public StageLightType getLightType() {
        return lightType;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every light position gets a fresh StageLightBlockEntity.
        return new StageLightBlockEntity(pos, state);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        // FACING is the opposite of the player's horizontal look direction, so the light faces the
        // player, and ATTACHMENT is the face that was clicked.
        return m_49966_()
            .m_61124_(FACING, context.m_8125_().m_122424_())
            .m_61124_(ATTACHMENT, context.m_43719_())
            .m_61124_(ACTIVE, false);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Both directions are rotated; vertical ATTACHMENT values UP and DOWN stay unchanged under
        // a horizontal rotation.
        return state
            .m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)))
            .m_61124_(ATTACHMENT, rotation.m_55954_(state.m_61143_(ATTACHMENT)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring follows the same rule, flipping only horizontal directions and keeping UP and
        // DOWN as they are.
        return state
            .m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)))
            .m_61124_(ATTACHMENT, mirror.m_54848_(state.m_61143_(ATTACHMENT)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ATTACHMENT, ACTIVE);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE, so the light is not drawn as a block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same fixed SHAPE is returned for every state.
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // Empty, unlike the two shapes above.
        return Shapes.m_83040_();
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block gives this block's own item, so each light type picks itself.
        return new ItemStack(this);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // This runs only on the server and only when the block at pos really changes, so a state
        // update such as toggling ACTIVE does not mark the network.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The network is marked before super removes the block, under the same server-only,
        // different-block rule as placement.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    public static boolean isStageLight(BlockState state) {
        // Checks exactly the laser and disco-ball registered blocks rather than the
        // StageLightBlock class.
        return state.m_60713_(StageBox.STAGE_LASER_LIGHT.get()) || state.m_60713_(StageBox.DISCO_BALL_LIGHT.get());
    }
}

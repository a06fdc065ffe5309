/*
 * A two-cell speaker. The main block owns a block entity and, once placed, sets a part block in
 * the neighboring cell given by getPartPos; removing the main block removes that part if it still
 * matches. The static helpers getPartPos, getMainPos and getSpeakerCenter convert between the two
 * cells and their shared center, and SpeakerWireBlock uses getMainPos to check part connections.
 * The block entity is ticked, and its screen opened on interaction, only when level.f_46443_ is
 * false; placement and removal mark the wire network changed. While ACTIVE is true, the method
 * taking a RandomSource spawns colored dust in front, more of it above 80 percent volume.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class StageBoxSpeakerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * ACTIVE starts false in the constructor and at placement and gates the particles; this class
     * never sets it to true.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /**
     * RGB triples in the 0 to 1 range; each particle picks one at random as its dust color.
     */
    private static final Vector3f[] LED_COLORS = new Vector3f[] {
            new Vector3f(0.95F, 0.25F, 0.25F),
            new Vector3f(0.2F, 0.8F, 1.0F),
            new Vector3f(0.3F, 1.0F, 0.45F),
            new Vector3f(1.0F, 0.85F, 0.25F)
    };
    /**
     * The box spans 0 to 2 on the middle axis, so every shape method below reaches one cell beyond
     * the block's own cell.
     */
    private static final VoxelShape FOOTPRINT_SHAPE = Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, 2.0D, 1.0D);

    public StageBoxSpeakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ACTIVE, false));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StageBoxSpeakerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The lambda is returned only when level.f_46443_ is false and the type is the speaker's
        // block entity type; otherwise null means no ticker.
        if (!level.f_46443_ && blockEntityType == StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get()) {
            return (tickerLevel, pos, tickerState, blockEntity) -> {
                // The pattern check guards the cast, because the ticker is typed by the generic T
                // and not by the speaker class.
                if (blockEntity instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
                    speakerBlockEntity.serverTick();
                }
            };
        }
        return null;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos partPos = getPartPos(context.m_8083_(), facing);
        Level level = context.m_43725_();
        BlockState partState = StageBox.STAGEBOX_SPEAKER_PART.get().m_49966_()
                .m_61124_(StageBoxSpeakerPartBlock.FACING, facing);

        // Placement is refused with null unless the part's cell passes three checks: the level
        // border, whether its current state accepts this context, and whether partState fits there
        // unobstructed. This way the main block is never placed without room for its part.
        if (!level.m_6857_().m_61937_(partPos)
                || !level.m_8055_(partPos).m_60629_(context)
                || !level.m_45752_(partState, partPos, CollisionContext.m_82749_())) {
            return null;
        }

        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(ACTIVE, false);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        Direction facing = state.m_61143_(FACING);
        BlockPos partPos = getPartPos(pos, facing);
        BlockState partState = StageBox.STAGEBOX_SPEAKER_PART.get().m_49966_()
                .m_61124_(StageBoxSpeakerPartBlock.FACING, facing);
        // The part is set with flag 3 after the main block exists, regardless of level.f_46443_,
        // unlike the network mark below.
        level.m_7731_(partPos, partState, 3);
        if (!level.f_46443_) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING changes; the part block in the world is not moved here.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    /**
     * The angles in degrees are SOUTH 180, EAST 90 and WEST 270; NORTH and the vertical directions
     * fall to 0.
     */
    public static float getYRotation(Direction direction) {
        return switch (direction) {
            case SOUTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * All the helpers below derive the part's side from this one step, so getMainPos steps back
     * the reverse way that getPartPos steps out.
     */
    public static Direction getPartDirection(Direction facing) {
        return facing.m_122427_();
    }

    public static BlockPos getPartPos(BlockPos mainPos, Direction facing) {
        return mainPos.m_121945_(getPartDirection(facing));
    }

    public static BlockPos getMainPos(BlockPos partPos, Direction facing) {
        return partPos.m_121945_(getPartDirection(facing).m_122424_());
    }

    /**
     * Half a block toward the part on x and z puts the center on the edge the two cells share, one
     * block above the main block's base. For example, a main block at (0,0,0) with the part toward
     * +x gives (1.0, 1.0, 0.5).
     */
    public static Vec3 getSpeakerCenter(BlockPos mainPos, Direction facing) {
        Direction partDirection = getPartDirection(facing);
        return new Vec3(
                mainPos.m_123341_() + 0.5D + partDirection.m_122429_() * 0.5D,
                mainPos.m_123342_() + 1.0D,
                mainPos.m_123343_() + 0.5D + partDirection.m_122431_() * 0.5D
        );
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers FACING and ACTIVE, which the constructor and placement set.
        builder.m_61104_(FACING, ACTIVE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        // All four shape methods return this one box, so their results never differ by state.
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level,
            BlockPos pos) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        return FOOTPRINT_SHAPE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level,
            BlockPos pos) {
        // This stays the same for every state, unlike the four shape methods above.
        return Shapes.m_83040_();
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // No particles are spawned while ACTIVE is false.
        if (!state.m_61143_(ACTIVE)) {
            return;
        }

        // If no speaker block entity is at pos, volume defaults to 100, which counts as loud.
        int volumePercent = 100;
        if (level.m_7702_(pos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
            volumePercent = speakerBlockEntity.getVolumePercent();
        }

        // Above 80, every call spawns three particles. At 80 or below, a call spawns one only when
        // random.m_188503_(3) returns 0.
        boolean loudStage = volumePercent > 80;
        boolean showSound = loudStage || random.m_188503_(3) == 0;
        if (!showSound) {
            return;
        }

        int particleCount = loudStage ? 3 : 1;
        for (int i = 0; i < particleCount; i++) {
            spawnFrontParticle(level, pos, state.m_61143_(FACING), random, loudStage);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        // The screen opens only when level.f_46443_ is false, the player is a ServerPlayer and the
        // block entity is a speaker, but the returned result is derived from level.f_46443_ on
        // both paths.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
            NetworkHooks.openScreen(serverPlayer, speakerBlockEntity, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This runs only when the block itself changes, so a state-only change such as ACTIVE
        // toggling keeps the part and skips the network mark.
        if (!state.m_60713_(newState.m_60734_())) {
            removePart(level, pos, state);
            if (!level.f_46443_) {
                StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    private static void spawnFrontParticle(Level level, BlockPos pos, Direction facing, RandomSource random,
            boolean loudStage) {
        // The sideways spread runs along the part's direction, so the particles cover the width of
        // both cells.
        Direction side = facing.m_122427_();
        // The lateral offset is scaled from a random value centered on zero: 1.65 wide when loud
        // (±0.825) and 1.1 wide otherwise (±0.55).
        double lateral = (random.m_188500_() - 0.5D) * (loudStage ? 1.65D : 1.1D);
        Vec3 center = getSpeakerCenter(pos, facing);
        // The 0.52 offset along facing places the particle just past the front face, measured from
        // the shared center.
        double x = center.f_82479_ + facing.m_122429_() * 0.52D + side.m_122429_() * lateral;
        // Height runs from base+0.55 up to base+2.10 when loud, and up to base+1.70 otherwise.
        double y = pos.m_123342_() + 0.55D + random.m_188500_() * (loudStage ? 1.55D : 1.15D);
        double z = center.f_82481_ + facing.m_122431_() * 0.52D + side.m_122431_() * lateral;
        // The particle drifts slightly sideways and rises faster when loud: 0.018 per step instead
        // of 0.01.
        Vec3 motion = new Vec3(side.m_122429_() * 0.005D, loudStage ? 0.018D : 0.01D, side.m_122431_() * 0.005D);
        level.m_7106_(
                new DustParticleOptions(LED_COLORS[random.m_188503_(LED_COLORS.length)], loudStage ? 1.25F : 0.9F),
                x,
                y,
                z,
                motion.f_82479_,
                motion.f_82480_,
                motion.f_82481_
        );
    }

    private static void removePart(Level level, BlockPos pos, BlockState state) {
        // This does nothing when level.f_46443_ is true.
        if (level.f_46443_) {
            return;
        }

        Direction facing = state.m_61143_(FACING);
        BlockPos partPos = getPartPos(pos, facing);
        BlockState partState = level.m_8055_(partPos);
        // The part is removed only if it is a speaker part with the same facing, so an unrelated
        // block in that cell is left in place.
        if (partState.m_60713_(StageBox.STAGEBOX_SPEAKER_PART.get())
                && partState.m_61143_(StageBoxSpeakerPartBlock.FACING) == facing) {
            level.m_7471_(partPos, false);
        }
    }
}

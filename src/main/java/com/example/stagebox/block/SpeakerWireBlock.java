/*
 * A pipe-like block whose six boolean properties record, per direction, whether it links to a
 * neighbor. canConnectTo makes every link decision, and two paths use it: placement, where
 * updateConnections scans all six neighbors, and the per-direction neighbor callback, which
 * updates one flag. The outline is the central core plus one arm per true flag, and collision
 * reuses that outline. Rotation and mirroring remap the flags through getProperty. When a wire
 * appears where a different block stood, or is replaced by a different block, and level.f_46443_
 * is false, StageBoxSpeakerWireNetwork.markNetworkChanged is called with its position.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SpeakerWireBlock extends Block {
    /**
     * The six flags start false in the constructor; each becomes true when canConnectTo allows a
     * link toward that side.
     */
    public static final BooleanProperty NORTH = BooleanProperty.m_61465_("north");
    public static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    public static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    public static final BooleanProperty WEST = BooleanProperty.m_61465_("west");
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty DOWN = BooleanProperty.m_61465_("down");

    /**
     * The core spans 0.375 to 0.625 on every axis. Each arm keeps the core's cross-section and
     * runs along one axis out to 0 or 1; for example, NORTH_SHAPE covers z 0.0 to 0.375, so it
     * meets the core at 0.375.
     */
    private static final VoxelShape CENTER_SHAPE = Shapes.m_83048_(0.375D, 0.375D, 0.375D, 0.625D, 0.625D, 0.625D);
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83048_(0.375D, 0.375D, 0.0D, 0.625D, 0.625D, 0.375D);
    private static final VoxelShape EAST_SHAPE = Shapes.m_83048_(0.625D, 0.375D, 0.375D, 1.0D, 0.625D, 0.625D);
    private static final VoxelShape SOUTH_SHAPE = Shapes.m_83048_(0.375D, 0.375D, 0.625D, 0.625D, 0.625D, 1.0D);
    private static final VoxelShape WEST_SHAPE = Shapes.m_83048_(0.0D, 0.375D, 0.375D, 0.375D, 0.625D, 0.625D);
    private static final VoxelShape UP_SHAPE = Shapes.m_83048_(0.375D, 0.625D, 0.375D, 0.625D, 1.0D, 0.625D);
    private static final VoxelShape DOWN_SHAPE = Shapes.m_83048_(0.375D, 0.0D, 0.375D, 0.625D, 0.375D, 0.625D);

    /**
     * Only getColor reads this value, and canConnectTo ignores it, so wires of any color link to
     * each other.
     */
    private final DyeColor color;

    public SpeakerWireBlock(BlockBehaviour.Properties properties, DyeColor color) {
        super(properties);
        this.color = color;
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(NORTH, false)
                .m_61124_(EAST, false)
                .m_61124_(SOUTH, false)
                .m_61124_(WEST, false)
                .m_61124_(UP, false)
                .m_61124_(DOWN, false));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Placement computes all six flags at once from the neighbors as they are now, not one
        // side at a time.
        return updateConnections(this.m_49966_(), context.m_43725_(), context.m_8083_());
    }

    public DyeColor getColor() {
        return color;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos currentPos, BlockPos neighborPos) {
        // Only the flag for the side that reported a change is recomputed; the other five keep
        // their values.
        return state.m_61124_(getProperty(direction), canConnectTo(level, currentPos, direction, neighborState, neighborPos));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Comparing against the old state's block skips pure state changes, such as a flag
        // flipping, so connection updates do not mark the network again.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This follows the same rule as placement: a wire replaced by another state of the same
        // block is not a network change.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The arms are unioned onto the core one by one. For example, a wire with only NORTH and
        // UP set gets the core, the arm to z=0 and the arm to y=1.
        VoxelShape shape = CENTER_SHAPE;
        if (state.m_61143_(NORTH)) {
            shape = Shapes.m_83110_(shape, NORTH_SHAPE);
        }
        if (state.m_61143_(EAST)) {
            shape = Shapes.m_83110_(shape, EAST_SHAPE);
        }
        if (state.m_61143_(SOUTH)) {
            shape = Shapes.m_83110_(shape, SOUTH_SHAPE);
        }
        if (state.m_61143_(WEST)) {
            shape = Shapes.m_83110_(shape, WEST_SHAPE);
        }
        if (state.m_61143_(UP)) {
            shape = Shapes.m_83110_(shape, UP_SHAPE);
        }
        if (state.m_61143_(DOWN)) {
            shape = Shapes.m_83110_(shape, DOWN_SHAPE);
        }
        return shape;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same connection-dependent shape as the outline.
        return m_5940_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // This is the same for every state and position, whatever the connections.
        return Shapes.m_83040_();
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        BlockState rotated = state;
        // Values are read from the unchanged input state and written into the copy, so a flag
        // already moved onto a side is not read back and moved a second time.
        for (Direction direction : Direction.values()) {
            rotated = rotated.m_61124_(getProperty(rotation.m_55954_(direction)), state.m_61143_(getProperty(direction)));
        }
        return rotated;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        BlockState mirrored = state;
        for (Direction direction : Direction.values()) {
            // This works like rotation: each source flag comes from the original state, so
            // mirrored pairs swap rather than overwrite each other.
            mirrored = mirrored.m_61124_(getProperty(mirror.m_54848_(direction)), state.m_61143_(getProperty(direction)));
        }
        return mirrored;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The item is this block itself, whatever its connections.
        return new ItemStack(this);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Exactly one item of this block drops, and the loot parameters are ignored.
        return List.of(new ItemStack(this));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers the six flags that the constructor, placement, neighbor updates and rotation
        // set.
        builder.m_61104_(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    private static BlockState updateConnections(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState updated = state;
        for (Direction direction : Direction.values()) {
            // The neighbor's state is read from the level, because on this path no neighbor state
            // is passed in.
            BlockPos neighborPos = pos.m_121945_(direction);
            updated = updated.m_61124_(getProperty(direction),
                    canConnectTo(level, pos, direction, level.m_8055_(neighborPos), neighborPos));
        }
        return updated;
    }

    /**
     * Any wire or stage light links from any side. Speakers, speaker parts and LED screens link
     * only when the wire reaches in the neighbor's own facing direction, and wirePos also equals
     * the single cell derived from neighborPos and that facing.
     */
    public static boolean canConnectTo(LevelAccessor level, BlockPos wirePos, Direction direction,
            BlockState neighborState, BlockPos neighborPos) {
        if (neighborState.m_60734_() instanceof SpeakerWireBlock) {
            return true;
        }
        if (neighborState.m_60713_(StageBox.STAGEBOX_SPEAKER.get())) {
            Direction facing = neighborState.m_61143_(StageBoxSpeakerBlock.FACING);
            return direction == facing && wirePos.equals(neighborPos.m_121945_(facing.m_122424_()));
        }
        if (neighborState.m_60713_(StageBox.STAGEBOX_SPEAKER_PART.get())) {
            Direction facing = neighborState.m_61143_(StageBoxSpeakerPartBlock.FACING);
            // A part counts only if the cell getMainPos derives holds a speaker with the same
            // facing. A part with no matching main block therefore refuses the wire.
            BlockPos mainPos = StageBoxSpeakerBlock.getMainPos(neighborPos, facing);
            BlockState mainState = level.m_8055_(mainPos);
            return mainState.m_60713_(StageBox.STAGEBOX_SPEAKER.get())
                    && mainState.m_61143_(StageBoxSpeakerBlock.FACING) == facing
                    && direction == facing
                    && wirePos.equals(neighborPos.m_121945_(facing.m_122424_()));
        }
        // Stage lights are matched by class, so every StageLightBlock subclass accepts wires from
        // all sides.
        if (neighborState.m_60734_() instanceof StageLightBlock) {
            return true;
        }
        if (neighborState.m_60713_(StageBox.STAGE_LED_SCREEN.get())) {
            Direction facing = neighborState.m_61143_(StageLedScreenBlock.FACING);
            return direction == facing && wirePos.equals(neighborPos.m_121945_(facing.m_122424_()));
        }
        return false;
    }

    public static BooleanProperty getProperty(Direction direction) {
        // The switch covers all six Direction values, so it needs no default branch.
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }
}

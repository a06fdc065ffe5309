/*
 * Joins single-block LED screens that share a facing into tiled groups. Screens that touch
 * sideways or vertically in the screen plane are found by a breadth-first search capped at
 * MAX_LINKED_SCREENS. The group is sorted lowest row first and then along the side axis, so its
 * first element is the root. Clicking any tile opens the root block entity's menu for that tile
 * and sends both positions to the client. Placing or removing a screen, or changing its facing,
 * clears StageLedScreenBlockEntity's group cache. A new or removed block also marks the speaker
 * wire network changed on the server. Removal also clears part blocks laid out in the WIDTH_BLOCKS
 * by HEIGHT_BLOCKS grid.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class StageLedScreenBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public static final int WIDTH_BLOCKS = 3;
    public static final int HEIGHT_BLOCKS = 2;
    /**
     * This is the upper bound on screens that one search collects. A group of exactly this size
     * may be cut short, which hasUnvisitedConnectedScreens detects.
     */
    public static final int MAX_LINKED_SCREENS = 4096;

    /**
     * Width and height add this value, so a group spanning a single column or row measures one
     * block.
     */
    public static final int TILE_BLOCKS = 1;
    private static final VoxelShape FULL_BLOCK_SHAPE = Shapes.m_83144_();

    public StageLedScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StageLedScreenBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The screen's FACING is m_122424_ of the direction the placement context reports through
        // m_8125_.
        Direction facing = context.m_8125_().m_122424_();
        return this.m_49966_().m_61124_(FACING, facing);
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
        return getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCellShape(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // This query alone returns Shapes.m_83040_() instead of the cell shape.
        return Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hitResult) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            Direction facing = state.m_61143_(FACING);
            // Any tile can be clicked, but the menu always belongs to the group root's block
            // entity. openedPos tells that entity which tile was used.
            BlockPos rootPos = findGroupRoot(level, pos, facing);
            if (level.m_7702_(rootPos) instanceof StageLedScreenBlockEntity blockEntity) {
                BlockPos openedPos = pos.m_7949_();
                NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((containerId, inventory, ignored) ->
                        blockEntity.createMenuForOpenedPos(containerId, inventory, openedPos), blockEntity.m_5446_()), buffer -> {
                    // The root is written first, then the clicked tile, so whatever reads this
                    // buffer must take them in the same order.
                    buffer.m_130064_(rootPos);
                    buffer.m_130064_(openedPos);
                });
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Only a new block, not a state change of this one, marks the wire network changed.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        // The server drops the cache here for a new block or a new facing, because facing decides
        // which tiles group together; on the client the block entity's removal drops it.
        if (!state.m_60713_(oldState.m_60734_()) || oldState.m_61138_(FACING) && state.m_61143_(FACING) != oldState.m_61143_(FACING)) {
            StageLedScreenBlockEntity.invalidateGroupCache(level);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.m_60713_(newState.m_60734_())) {
            // These steps run only when the block itself goes away. Part blocks are cleared, the
            // group cache is dropped on either side, and the wire network is marked changed on the
            // server.
            removeLegacyParts(level, pos, state);
            StageLedScreenBlockEntity.invalidateGroupCache(level);
            if (!level.f_46443_) {
                StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    /**
     * The axis across the screen face is facing.m_122427_(). Column math, the neighbour search and
     * the group order all use it, so changing it changes the layout of every group.
     */
    public static Direction getHorizontalDirection(Direction facing) {
        return facing.m_122427_();
    }

    public static float getYRotation(Direction direction) {
        // NORTH and any other value not listed map to 0.
        return switch (direction) {
            case SOUTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * Every facing gets the same shape, because the parameter is ignored.
     */
    public static VoxelShape getCellShape(Direction facing) {
        return FULL_BLOCK_SHAPE;
    }

    /**
     * The m_61138_ check means m_61143_ is only read from a state that has FACING.
     */
    public static boolean isMatchingMain(Level level, BlockPos pos, Direction facing) {
        BlockState state = level.m_8055_(pos);
        return state.m_60713_(StageBox.STAGE_LED_SCREEN.get())
                && state.m_61138_(FACING)
                && state.m_61143_(FACING) == facing;
    }

    /**
     * This is true when some connected screen sorts before mainPos. An unmatched mainPos yields
     * false, because findGroupRoot then returns it unchanged.
     */
    public static boolean hasPreviousScreen(Level level, BlockPos mainPos, Direction facing) {
        BlockPos rootPos = findGroupRoot(level, mainPos, facing);
        return !rootPos.equals(mainPos);
    }

    public static BlockPos findGroupRoot(Level level, BlockPos mainPos, Direction facing) {
        List<BlockPos> connected = collectConnectedScreens(level, mainPos, facing);
        BlockPos root = mainPos;
        // A linear scan for the minimum under compareModuleOrder. Starting from mainPos means an
        // empty search returns mainPos itself.
        for (BlockPos candidate : connected) {
            if (compareModuleOrder(candidate, root, facing) < 0) {
                root = candidate;
            }
        }
        return root;
    }

    public static List<BlockPos> collectGroup(Level level, BlockPos rootPos, Direction facing) {
        List<BlockPos> group = collectConnectedScreens(level, rootPos, facing);
        // Sorting puts the root first, then the tiles row by row from the lowest row up, each row
        // ordered along the side axis. For a capped group the collected set depends on rootPos,
        // because the search starts there.
        group.sort((first, second) -> compareModuleOrder(first, second, facing));
        return group;
    }

    // Only a group that hit the search limit can have connected screens left outside it.
    public static boolean hasUnvisitedConnectedScreens(Level level, List<BlockPos> group, Direction facing) {
        // The search stops early only once it holds MAX_LINKED_SCREENS entries, so any smaller
        // group is complete.
        if (group.size() < MAX_LINKED_SCREENS) {
            return false;
        }

        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos pos : group) {
            visited.add(pos.m_7949_());
        }

        Direction side = getHorizontalDirection(facing);
        // The same four neighbours the search walks are probed here. Any matching screen outside
        // the group means the cap cut the group short.
        for (BlockPos pos : group) {
            if (isUnvisitedConnectedScreen(level, visited, pos.m_5484_(side, 1), facing)
                    || isUnvisitedConnectedScreen(level, visited, pos.m_5484_(side.m_122424_(), 1), facing)
                    || isUnvisitedConnectedScreen(level, visited, pos.m_6630_(1), facing)
                    || isUnvisitedConnectedScreen(level, visited, pos.m_6625_(1), facing)) {
                return true;
            }
        }
        return false;
    }

    public static BlockPos getCellPos(BlockPos mainPos, Direction facing, int xOffset, int yOffset) {
        Direction sideways = getHorizontalDirection(facing);
        // For example, xOffset 2 and yOffset 1 give the cell two steps along the side axis and one
        // block above mainPos.
        return mainPos.m_5484_(sideways, xOffset).m_6630_(yOffset);
    }

    public static int getModuleColumn(BlockPos rootPos, BlockPos modulePos, Direction facing) {
        Direction side = getHorizontalDirection(facing);
        int dx = modulePos.m_123341_() - rootPos.m_123341_();
        int dz = modulePos.m_123343_() - rootPos.m_123343_();
        // This is the signed distance along side. With side components (1, 0), a root at x 10 and
        // a module at x 12 give column 2. A module on the other side of the root gets a negative
        // column.
        return dx * side.m_122429_() + dz * side.m_122431_();
    }

    public static int getModuleRow(BlockPos rootPos, BlockPos modulePos) {
        return modulePos.m_123342_() - rootPos.m_123342_();
    }

    public static int getGroupWidthBlocks(BlockPos rootPos, List<BlockPos> group, Direction facing) {
        if (group.isEmpty()) {
            return TILE_BLOCKS;
        }

        // The bounds start at 0, so the root's own column always counts. For example, columns -1,
        // 0 and 2 give 2 - (-1) + 1 = 4 blocks.
        int minColumn = 0;
        int maxColumn = 0;
        for (BlockPos pos : group) {
            int column = getModuleColumn(rootPos, pos, facing);
            minColumn = Math.min(minColumn, column);
            maxColumn = Math.max(maxColumn, column);
        }
        return maxColumn - minColumn + TILE_BLOCKS;
    }

    public static int getGroupHeightBlocks(BlockPos rootPos, List<BlockPos> group) {
        if (group.isEmpty()) {
            return TILE_BLOCKS;
        }

        // This works like the width but on y. For example, rows 0 and 1 give 1 - 0 + 1 = 2 blocks.
        int minRow = 0;
        int maxRow = 0;
        for (BlockPos pos : group) {
            int row = getModuleRow(rootPos, pos);
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);
        }
        return maxRow - minRow + TILE_BLOCKS;
    }

    // Breadth-first search over same-facing screens in the screen plane, capped at MAX_LINKED_SCREENS.
    private static List<BlockPos> collectConnectedScreens(Level level, BlockPos startPos, Direction facing) {
        List<BlockPos> connected = new ArrayList<>();
        // A start position that is not a matching screen yields an empty list, not a group of one.
        if (!isMatchingMain(level, startPos, facing)) {
            return connected;
        }

        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        BlockPos start = startPos.m_7949_();
        queue.add(start);
        visited.add(start);

        Direction side = getHorizontalDirection(facing);
        // The size is checked before each removal, so the search stops at exactly
        // MAX_LINKED_SCREENS entries and leaves any queued positions unvisited.
        while (!queue.isEmpty() && connected.size() < MAX_LINKED_SCREENS) {
            BlockPos current = queue.removeFirst();
            connected.add(current);

            // Four neighbours in the screen plane are probed: both ways along side, then up and
            // down. Screens in front of or behind this one never join.
            addConnectedCandidate(level, queue, visited, current.m_5484_(side, 1), facing);
            addConnectedCandidate(level, queue, visited, current.m_5484_(side.m_122424_(), 1), facing);
            addConnectedCandidate(level, queue, visited, current.m_6630_(1), facing);
            addConnectedCandidate(level, queue, visited, current.m_6625_(1), facing);
        }
        return connected;
    }

    private static void addConnectedCandidate(Level level, ArrayDeque<BlockPos> queue, Set<BlockPos> visited, BlockPos candidate, Direction facing) {
        BlockPos immutable = candidate.m_7949_();
        // visited records every probed position, matching or not, so each one is read from the
        // level at most once per search.
        if (visited.add(immutable) && isMatchingMain(level, immutable, facing)) {
            queue.add(immutable);
        }
    }

    private static boolean isUnvisitedConnectedScreen(Level level, Set<BlockPos> visited, BlockPos candidate, Direction facing) {
        BlockPos immutable = candidate.m_7949_();
        // Unlike addConnectedCandidate, this check leaves visited unchanged.
        return !visited.contains(immutable) && isMatchingMain(level, immutable, facing);
    }

    private static int compareModuleOrder(BlockPos first, BlockPos second, Direction facing) {
        // Lowest y comes first, then the side-axis coordinate, then raw x and z to break ties. For
        // example, with side components (1, 0), (5, 64, 0) sorts before (3, 65, 0) because y
        // decides first.
        int yCompare = Integer.compare(first.m_123342_(), second.m_123342_());
        if (yCompare != 0) {
            return yCompare;
        }

        Direction side = getHorizontalDirection(facing);
        int firstAcross = moduleSideCoordinate(first, side);
        int secondAcross = moduleSideCoordinate(second, side);
        int acrossCompare = Integer.compare(firstAcross, secondAcross);
        if (acrossCompare != 0) {
            return acrossCompare;
        }

        int xCompare = Integer.compare(first.m_123341_(), second.m_123341_());
        if (xCompare != 0) {
            return xCompare;
        }

        return Integer.compare(first.m_123343_(), second.m_123343_());
    }

    private static int moduleSideCoordinate(BlockPos pos, Direction side) {
        // The x and z coordinates are weighted by the two components side returns, giving a
        // position along that axis. With components (1, 0) the result is simply x.
        return pos.m_123341_() * side.m_122429_() + pos.m_123343_() * side.m_122431_();
    }

    private static void removeLegacyParts(Level level, BlockPos pos, BlockState state) {
        // The side where level.f_46443_ is set does nothing here, and neither does a state without
        // FACING.
        if (level.f_46443_ || !state.m_61138_(FACING)) {
            return;
        }

        Direction facing = state.m_61143_(FACING);
        for (int y = 0; y < HEIGHT_BLOCKS; y++) {
            for (int x = 0; x < WIDTH_BLOCKS; x++) {
                // Cell (0, 0) is pos itself, the block being removed.
                if (x == 0 && y == 0) {
                    continue;
                }
                BlockPos partPos = getCellPos(pos, facing, x, y);
                BlockState partState = level.m_8055_(partPos);
                // A part is removed only when its FACING, X_OFFSET and Y_OFFSET all match this
                // cell, so parts belonging to a neighbouring screen stay.
                if (partState.m_60713_(StageBox.STAGE_LED_SCREEN_PART.get())
                        && partState.m_61143_(StageLedScreenPartBlock.FACING) == facing
                        && partState.m_61143_(StageLedScreenPartBlock.X_OFFSET) == x
                        && partState.m_61143_(StageLedScreenPartBlock.Y_OFFSET) == y) {
                    level.m_7471_(partPos, false);
                }
            }
        }
    }
}

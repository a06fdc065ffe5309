// Stand-in for Minecraft: Level, block states and block entities by position (AIR elsewhere), game time and block updates.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public abstract class Level implements LevelAccessor {
    /** Chunks are loaded this many blocks around the origin, and from y -64 up to 320. */
    public static final int LOADED_HALF_WIDTH = 512;
    private static final Direction[] UPDATE_SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    /** isClientSide */
    public final boolean f_46443_;
    /**
     * Seeded with zero in this stub, so each level rolls the same numbers every run; Minecraft's
     * level random is unseeded.
     */
    public final RandomSource random = RandomSource.create(0L);
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    /** What broken blocks dropped, in order. */
    private final List<ItemStack> drops = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** sendBlockUpdated */
    public abstract void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** hasChunkAt: true inside the loaded area */
    public boolean m_46805_(BlockPos pos) {
        // A fixed area stands in for loaded chunks here: x of 511 gives 511.5 and counts, x of 512
        // gives 512.5 and does not.
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320
                && Math.abs(pos.m_123341_() + 0.5D) < LOADED_HALF_WIDTH && Math.abs(pos.m_123343_() + 0.5D) < LOADED_HALF_WIDTH;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.m_49966_();
    }

    /** The positions that hold a block other than air. */
    public List<BlockPos> placedBlocks() {
        return new ArrayList<>(blocks.keySet());
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public List<ItemStack> drops() {
        return drops;
    }

    /** isUnobstructed: no player stands inside the state's collision shape at pos */
    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext context) {
        for (AABB box : state.getCollisionShape(this, pos).toAabbs()) {
            AABB placed = box.move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // Only players are tested in this stub; Minecraft checks every entity that blocks
            // building.
            for (Player player : m_6907_()) {
                if (player.getBoundingBox().intersects(placed)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** setBlock */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        if (!m_46805_(pos)) {
            return false;
        }
        BlockState oldState = m_8055_(pos);
        if (oldState.equals(state)) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) {
            oldState.m_60734_().m_6810_(oldState, this, pos, state, moving);
        } else if (!oldState.m_60713_(state.m_60734_())) {
            removeBlockEntity(pos);
        }
        if (!m_8055_(pos).m_60713_(state.m_60734_())) {
            return false;
        }
        if (!f_46443_) {
            state.m_60734_().m_6807_(state, this, pos, oldState, moving);
        }
        BlockState placed = m_8055_(pos);
        if (placed.m_60734_() instanceof EntityBlock entityBlock && placed.m_60713_(state.m_60734_())) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = entityBlock.m_142194_(pos, placed);
                if (blockEntity != null) {
                    addBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(placed);
            }
        }
        // Flag 1 is ignored here, so no neighborChanged calls run, unlike Minecraft, which updates
        // neighbours when it is set.
        if ((flags & 2) != 0) {
            m_7260_(pos, oldState, state, flags);
        }
        if ((flags & 16) == 0 && !f_46443_) {
            updateNeighbourShapes(pos, state, flags & ~33);
        }
        return true;
    }

    // Each neighbour answers updateShape for this change; a changed answer is set, and air breaks it.
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        // Unlike Minecraft, this has no 512-step recursion limit and skips
        // updateIndirectNeighbourShapes.
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighborState = m_8055_(neighborPos);
            BlockState updated = neighborState.m_60734_().m_7417_(neighborState, direction.m_122424_(), state, this, neighborPos, pos);
            if (!updated.equals(neighborState)) {
                if (updated.m_60795_()) {
                    m_46961_(neighborPos, (flags & 32) == 0);
                } else {
                    m_7731_(neighborPos, updated, flags & ~32);
                }
            }
        }
    }

    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // Always air here; Minecraft sets the position's fluid instead, so a waterlogged block
        // leaves its water.
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3 | (moving ? 64 : 0));
    }

    /** destroyBlock: drops are taken from the block's getDrops */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (drop && !f_46443_) {
            // Drops are only listed here; Minecraft spawns them as item entities and plays the
            // break effect.
            dropResources(state);
        }
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    public void dropResources(BlockState state) {
        drops.addAll(state.m_60734_().m_49635_(state, new LootParams.Builder()));
    }

    public void addBlockEntity(BlockEntity blockEntity) {
        BlockEntity previous = blockEntities.put(blockEntity.m_58899_(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.m_7651_();
        }
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.m_7651_();
        }
    }

    /** Runs each block entity's ticker, as the level does once a tick on its side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.m_58901_() || blockEntities.get(blockEntity.m_58899_()) != blockEntity) {
                continue;
            }
            BlockState state = m_8055_(blockEntity.m_58899_());
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.m_142354_(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.m_58899_(), state, blockEntity);
                }
            }
        }
    }

    /** addParticle: nothing on the server */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }
}

// Stand-in for Minecraft: BlockPos, a block's integer position, packed into a long as the game does.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    private static final int PACKED_XZ_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final long PACKED_XZ_MASK = (1L << PACKED_XZ_BITS) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_BITS) - 1L;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << (64 - X_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS));
        int y = (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS));
        int z = (int) (packed << (64 - Z_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** containing: the block that holds the point. */
    public static BlockPos m_274446_(Vec3 point) {
        return new BlockPos((int) Math.floor(point.f_82479_), (int) Math.floor(point.f_82480_), (int) Math.floor(point.f_82481_));
    }

    /** asLong */
    public long m_121878_() {
        return ((long) m_123341_() & PACKED_XZ_MASK) << X_OFFSET
                | ((long) m_123342_() & PACKED_Y_MASK)
                | ((long) m_123343_() & PACKED_XZ_MASK) << Z_OFFSET;
    }

    /**
     * This always builds a new object, while Minecraft returns this for a zero offset, so compare
     * positions with equals, not ==.
     */
    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** relative */
    public BlockPos m_121945_(Direction direction) {
        return m_5484_(direction, 1);
    }

    /** relative(direction, steps) */
    public BlockPos m_5484_(Direction direction, int steps) {
        return offset(direction.m_122429_() * steps, direction.m_122430_() * steps, direction.m_122431_() * steps);
    }

    /** above(n) */
    public BlockPos m_6630_(int steps) {
        return offset(0, steps, 0);
    }

    /** below(n) */
    public BlockPos m_6625_(int steps) {
        return offset(0, -steps, 0);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }
}

// Stand-in for Minecraft: Mirror, a flip across the x or z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** getRotation: a facing along the mirrored axis turns around */
    public Rotation m_54846_(Direction direction) {
        boolean alongZ = direction.m_122431_() != 0;
        boolean alongX = direction.m_122429_() != 0;
        return this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    /** mirror */
    public Direction m_54848_(Direction direction) {
        return m_54846_(direction) == Rotation.CLOCKWISE_180 ? direction.m_122424_() : direction;
    }
}

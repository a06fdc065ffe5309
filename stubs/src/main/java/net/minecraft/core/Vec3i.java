// Stand-in for Minecraft: Vec3i, an integer 3D vector compared by value.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i vec && vec.x == x && vec.y == y && vec.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.y) {
            return y - other.y;
        }
        return z != other.z ? z - other.z : x - other.x;
    }

    @Override
    public String toString() {
        // Minecraft prints the class name with x=, y= and z= fields; this stub prints [x, y, z].
        return "[" + x + ", " + y + ", " + z + "]";
    }
}

// Stand-in for Minecraft: Entity, something with a position and a yaw in a level.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;

    protected Entity(Level level) {
        this.level = level;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    public void moveTo(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** Turns to look along the horizontal line to a point, as a player's mouse would. */
    public void lookAt(Vec3 target) {
        double dx = target.f_82479_ - position.f_82479_;
        double dz = target.f_82481_ - position.f_82481_;
        this.yRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
    }

    /** The horizontal direction the entity looks along. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 point) {
        return position.distanceToSqr(point);
    }

    /** A player-sized box around the feet position. */
    public AABB getBoundingBox() {
        return new AABB(position.f_82479_ - 0.3D, position.f_82480_, position.f_82481_ - 0.3D,
                position.f_82479_ + 0.3D, position.f_82480_ + 1.8D, position.f_82481_ + 0.3D);
    }
}

// Stand-in for Minecraft: CollisionContext, who asks for a collision shape; here always nobody in particular.
package net.minecraft.world.phys.shapes;

public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    private CollisionContext() {
    }

    /** empty */
    public static CollisionContext m_82749_() {
        return EMPTY;
    }
}

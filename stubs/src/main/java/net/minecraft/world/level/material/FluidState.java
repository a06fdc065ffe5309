// Stand-in for Minecraft: FluidState; the stand-in world has no fluids, so every block holds the empty one.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    /** isSource */
    public boolean m_76170_() {
        return false;
    }
}

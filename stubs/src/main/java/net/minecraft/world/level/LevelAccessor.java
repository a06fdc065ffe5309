// Stand-in for Minecraft: LevelAccessor, a level as block updates see it.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockAndTintGetter {
    /** isClientSide */
    boolean m_5776_();
}

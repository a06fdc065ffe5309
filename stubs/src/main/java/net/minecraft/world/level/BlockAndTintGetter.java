// Stand-in for Minecraft: BlockAndTintGetter, the level view a block colour handler gets.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}

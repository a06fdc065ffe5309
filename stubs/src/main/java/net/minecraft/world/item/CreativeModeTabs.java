// Stand-in for Minecraft: CreativeModeTabs, the vanilla tab keys; only Building Blocks is needed.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /** BUILDING_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256788_ = ResourceKey.create(Registries.f_279569_.location(), new ResourceLocation("minecraft", "building_blocks"));

    private CreativeModeTabs() {
    }
}

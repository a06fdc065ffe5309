// Stand-in for Minecraft: MapColor, a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor(0x191919);
    /** METAL */
    public static final MapColor f_283906_ = new MapColor(0xA7A7A7);
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}

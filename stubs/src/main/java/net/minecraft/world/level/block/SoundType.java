// Stand-in for Minecraft: SoundType, the sounds a block makes, here only named.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType("wood");
    /** METAL */
    public static final SoundType f_56743_ = new SoundType("metal");
    /** WOOL */
    public static final SoundType f_56745_ = new SoundType("wool");
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft: DyeColor, the sixteen dye colours and their names.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** getName */
    public String m_41065_() {
        return name().toLowerCase(Locale.ROOT);
    }
}

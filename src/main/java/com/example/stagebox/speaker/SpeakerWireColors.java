/*
 * Maps each dye color to a fixed RGB int for speaker wire, and holds a separate RGB for the copper
 * core.
 */
package com.example.stagebox.speaker;

import net.minecraft.world.item.DyeColor;

public final class SpeakerWireColors {
    /**
     * Not tied to any dye color, so getRgb never returns it.
     */
    public static final int COPPER_CORE_RGB = 0xB87333;

    private SpeakerWireColors() {
    }

    /**
     * Has a branch for each of the sixteen dye constants and no default branch.
     */
    public static int getRgb(DyeColor color) {
        return switch (color) {
            case WHITE -> 0xF9FFFE;
            case ORANGE -> 0xF9801D;
            case MAGENTA -> 0xC74EBD;
            case LIGHT_BLUE -> 0x3AB3DA;
            case YELLOW -> 0xFED83D;
            case LIME -> 0x80C71F;
            case PINK -> 0xF38BAA;
            case GRAY -> 0x474F52;
            case LIGHT_GRAY -> 0x9D9D97;
            case CYAN -> 0x169C9C;
            case PURPLE -> 0x8932B8;
            case BLUE -> 0x3C44AA;
            case BROWN -> 0x835432;
            case GREEN -> 0x5E7C16;
            case RED -> 0xB02E26;
            case BLACK -> 0x1D1D21;
        };
    }
}

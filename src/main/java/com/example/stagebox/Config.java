package com.example.stagebox;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The COMMON config StageBox registers. It declares no values yet.
 */
public final class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}

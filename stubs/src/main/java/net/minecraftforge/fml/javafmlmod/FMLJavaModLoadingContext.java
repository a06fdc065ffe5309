// Stand-in for Forge: FMLJavaModLoadingContext, what a mod's constructor is handed: its event bus and config registration.
package net.minecraftforge.fml.javafmlmod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;
    private final Map<ModConfig.Type, IConfigSpec<?>> configs = new LinkedHashMap<>();

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        // Only records the spec; Forge also creates and loads the config file.
        configs.put(type, spec);
    }

    public Map<ModConfig.Type, IConfigSpec<?>> configs() {
        return configs;
    }
}

// Stand-in for Minecraft: the start: loads the mod as Forge does, opens a single-player world, runs the ticks asked for and closes it.
package net.minecraft.client.main;

import java.nio.file.Paths;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Any option other than these two throws, unlike the game's own Main, whose option parser accepts
 * unrecognised options; a last option with no value is skipped by the loop's bound.
 */
public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("minecraft");

    private Main() {
    }

    public static void main(String[] args) {
        int ticks = 100;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--gameDir" -> FMLPaths.GAMEDIR.set(Paths.get(args[i + 1]));
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Minecraft minecraft = Minecraft.start();
        ModLoader.LoadedMod mod = ModLoader.loaded();
        LOGGER.info("Loaded mod {} ({}) from {}", mod.modId(), mod.instance().getClass().getName(), FMLPaths.GAMEDIR.get());
        for (ForgeRegistry<?> registry : ForgeRegistries.inRegistrationOrder()) {
            LOGGER.info("{} ({}): {}", registry.getRegistryKey().location(), registry.getEntries().size(), registry.getEntries().keySet());
        }
        for (ResourceLocation tabName : ForgeRegistries.CREATIVE_MODE_TABS.getEntries().keySet()) {
            CreativeModeTab tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(tabName);
            LOGGER.info("Tab {} shows {}", tabName, tab.getDisplayItems());
        }
        NetworkRegistry.channels().forEach((name, channel) -> LOGGER.info("Channel {} carries {}", name, channel.messageTypes().stream().map(Class::getSimpleName).toList()));
        LOGGER.info("Configs: {}", mod.context().configs().keySet());
        minecraft.openWorld();
        minecraft.runTicks(ticks);
        minecraft.closeWorld();
        LOGGER.info("Ran {} ticks and closed the world", ticks);
        System.exit(0);
    }
}

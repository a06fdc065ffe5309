// Stand-in for Forge: the mod loader: finds the mod through META-INF/mods.toml, constructs it and fires the registry and setup events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static LoadedMod loaded;

    private ModLoader() {
    }

    public static LoadedMod loaded() {
        return loaded;
    }

    /** Loads the mod once: the stand-in runs as the client with an integrated server. */
    public static synchronized LoadedMod load(Minecraft minecraft) {
        if (loaded != null) {
            return loaded;
        }
        try {
            URL modsToml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
            if (modsToml == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            }
            String modId = readModId(modsToml);
            Class<?> modClass = null;
            List<Class<?>> subscribers = new ArrayList<>();
            // Scans only the classes beside mods.toml for a single modId; Forge scans every mod
            // file and loads every mod listed.
            for (String className : listClasses(modsToml)) {
                Class<?> type = Class.forName(className, false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClass = type;
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Keeps only subscribers for the client side, unlike Forge on a dedicated server.
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                        && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    subscribers.add(type);
                }
            }
            if (modClass == null) {
                throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside META-INF/mods.toml");
            }

            EventBus modBus = new EventBus();
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
            // Requires a constructor taking the context; Forge also accepts a no-argument one.
            Object instance = modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            for (Class<?> subscriber : subscribers) {
                boolean modBusSubscriber = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
                (modBusSubscriber ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
            Language.getInstance().loadNamespace(modId);

            for (ForgeRegistry<?> registry : ForgeRegistries.inRegistrationOrder()) {
                if (registry == ForgeRegistries.CREATIVE_MODE_TABS) {
                    // Only this one vanilla tab precedes the mod's tabs; Forge registers every
                    // vanilla tab.
                    ForgeRegistries.CREATIVE_MODE_TABS.register(CreativeModeTabs.f_256788_.location(), CreativeModeTab.builder().m_257652_());
                }
                modBus.post(new RegisterEvent(registry));
            }
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
            modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
            FMLCommonSetupEvent commonSetup = new FMLCommonSetupEvent();
            // Handlers and their enqueued work all run on this thread; Forge dispatches setup
            // events to mods in parallel.
            modBus.post(commonSetup);
            commonSetup.runEnqueuedWork();
            FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
            modBus.post(clientSetup);
            clientSetup.runEnqueuedWork();
            for (ResourceLocation tabName : ForgeRegistries.CREATIVE_MODE_TABS.getEntries().keySet()) {
                CreativeModeTab tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(tabName);
                ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(Registries.f_279569_.location(), tabName);
                // Tab contents are built once, at load; Forge posts this event each time a tab's
                // display items are rebuilt.
                modBus.post(new BuildCreativeModeTabContentsEvent(tabKey, tab.buildContents()));
            }
            loaded = new LoadedMod(modId, instance, context, modBus);
            return loaded;
        } catch (ReflectiveOperationException | IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not load the mod", exception);
        }
    }

    private static String readModId(URL modsToml) throws IOException {
        try (InputStream input = modsToml.openStream()) {
            Matcher matcher = MOD_ID.matcher(new String(input.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            return matcher.group(1);
        }
    }

    // The classes in the same folder or jar as META-INF/mods.toml.
    private static List<String> listClasses(URL modsToml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class"))
                        .forEach(name -> names.add(toClassName(name)));
            }
            return names;
        }
        Path root = Paths.get(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(file -> file.toString().endsWith(".class"))
                    .forEach(file -> names.add(toClassName(root.relativize(file).toString().replace('\\', '/'))));
        }
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    public record LoadedMod(String modId, Object instance, FMLJavaModLoadingContext context, EventBus modBus) {
    }
}

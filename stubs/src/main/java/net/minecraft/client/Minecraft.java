// Stand-in for Minecraft: the client, with its level, player, screen, sound manager and texture atlas, and the game loop of a single-player world.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class Minecraft {
    /** The GUI size of an 854 by 480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** screen */
    public Screen f_91080_;
    /** cameraEntity */
    public Entity f_91075_;
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final TextureAtlas textureAtlas = new TextureAtlas();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(font);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private MinecraftServer server;

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Starts the client and loads the mod, once. */
    public static synchronized Minecraft start() {
        if (instance == null) {
            instance = new Minecraft();
            ModLoader.load(instance);
            instance.blockEntityRenderDispatcher.buildRenderers();
        }
        return instance;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getConnection: present while in a world */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getTextureAtlas */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        // The atlas argument is ignored and one atlas always answers, unlike Minecraft, which
        // returns the sprites of the named atlas.
        return textureAtlas::getSprite;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public Queue<Runnable> tasks() {
        return tasks;
    }

    public void setScreen(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            // Every screen gets the fixed 427 by 240 GUI size. Minecraft instead uses the window's
            // scaled size and calls removed() on the screen being replaced, which this stub never
            // does.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Opens a new single-player world: an integrated server and the client's copy, one player on each side. */
    public void openWorld() {
        for (SimpleChannel channel : NetworkRegistry.channels().values()) {
            if (!channel.acceptsOwnVersion()) {
                throw new IllegalStateException("Channel " + channel.getName() + " refuses its own protocol version");
            }
        }
        Connection[] connections = Connection.pair();
        server = new MinecraftServer(connections[0]);
        f_91073_ = new ClientLevel();
        connection = new ClientPacketListener(this, f_91073_, connections[1]);
        connections[1].setListener(connection);
        f_91074_ = new net.minecraft.client.player.LocalPlayer(f_91073_, this);
        f_91073_.addPlayer(f_91074_);
        f_91075_ = f_91074_;
        gameMode = new MultiPlayerGameMode(connection);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /** Closes the world: both levels unload, the screen and the sounds go. */
    public void closeWorld() {
        if (f_91073_ == null) {
            return;
        }
        setScreen(null);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(server.overworld()));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        soundManager.stopAll();
        f_91073_ = null;
        f_91074_ = null;
        f_91075_ = null;
        connection = null;
        gameMode = null;
        server = null;
        tasks.clear();
    }

    /** One game tick: the server's, then the client's. */
    public void runTick() {
        // The integrated server ticks here on the caller's thread, always before the client. In
        // Minecraft it runs on a thread of its own.
        server.tick();
        clientTick();
    }

    public void runTicks(int count) {
        for (int i = 0; i < count; i++) {
            runTick();
        }
    }

    private void clientTick() {
        connection.getConnection().handleArrived(this::runTasks);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) {
            f_91073_.tick(f_91074_);
        }
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91080_ instanceof AbstractContainerScreen<?> screen) {
            screen.tick();
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Renders the block entities of a frame as seen from the camera entity. */
    public MultiBufferSource.BufferSource renderFrame(float partialTick) {
        return blockEntityRenderDispatcher.renderFrame(f_91073_, f_91075_.m_20182_(), partialTick);
    }

    /** Renders the open screen with the pointer at (mouseX, mouseY). */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(font);
        f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }
}

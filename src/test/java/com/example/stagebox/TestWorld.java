package com.example.stagebox;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemLike;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * A single-player world on the stand-in host, with the mod loaded once per test run as the start
 * loads it, and a player whose clicks go to the server as packets.
 */
public final class TestWorld implements AutoCloseable {
    public static final Path GAME_DIR = createGameDir();
    public final Minecraft mc;

    public TestWorld() {
        mc = Minecraft.start();
        clearMusic();
        mc.openWorld();
        walkTo(0.5D, 64.0D, 0.5D);
    }

    private static Path createGameDir() {
        try {
            Path dir = Files.createTempDirectory("stagebox-game");
            FMLPaths.GAMEDIR.set(dir);
            return dir;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static Path musicDir() {
        return GAME_DIR.resolve("stagebox_music");
    }

    /** Copies a test song (src/test/resources/ogg) into a playlist folder of the music folder. */
    public static void addSong(String playlist, String fileName, String resource) {
        try (InputStream input = TestWorld.class.getResourceAsStream("/ogg/" + resource)) {
            Path folder = Files.createDirectories(musicDir().resolve(playlist));
            Files.copy(input, folder.resolve(fileName));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void clearMusic() {
        try (Stream<Path> files = Files.walk(musicDir())) {
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(musicDir())).forEach(path -> path.toFile().delete());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public ServerLevel server() {
        return mc.getSingleplayerServer().overworld();
    }

    public ServerPlayer serverPlayer() {
        return mc.getSingleplayerServer().player();
    }

    public ClientLevel client() {
        return mc.f_91073_;
    }

    public LocalPlayer player() {
        return mc.f_91074_;
    }

    public Screen screen() {
        return mc.f_91080_;
    }

    public void tick(int ticks) {
        mc.runTicks(ticks);
    }

    public void walkTo(double x, double y, double z) {
        player().walkTo(x, y, z);
        tick(1);
    }

    /** Right-clicks the given face of the block at pos with the item; an air cell takes the block itself. */
    public void place(ItemLike item, BlockPos pos, Direction face) {
        mc.gameMode.useItemOn(item, pos, face);
        tick(1);
    }

    /** Right-clicks a block with an empty hand. */
    public void use(BlockPos pos) {
        mc.gameMode.useItemOn(null, pos, Direction.UP);
        tick(1);
    }

    public void breakBlock(BlockPos pos) {
        mc.gameMode.destroyBlock(pos);
        tick(1);
    }

    @Override
    public void close() {
        mc.closeWorld();
    }
}

/*
 * Checks music library scanning against a JUnit temporary directory set as FMLPaths.GAMEDIR. The
 * directory holds two playlists, mixed-case .ogg names and a .txt file. The test then checks
 * playlist and song order, case-insensitive lookup, path resolution and path normalization.
 */
package com.example.stagebox.speaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StageBoxMusicLibraryTest {
    /**
     * The names are picked so that plain string order (capitals first) would give another order
     * than the one ignoring case.
     */
    @Test
    void scansPlaylistsInOrderAndNormalizesPaths(@TempDir Path gameDirectory) throws IOException {
        Path previousGameDirectory = FMLPaths.GAMEDIR.get();
        FMLPaths.GAMEDIR.set(gameDirectory);
        try {
            scanAndNormalize(gameDirectory);
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests pointed at the
            // deleted temporary directory.
            FMLPaths.GAMEDIR.set(previousGameDirectory);
        }
    }

    private static void scanAndNormalize(Path gameDirectory) throws IOException {
        // Must create stagebox_music under the game directory; otherwise Files.createDirectory
        // below throws, because its parent is missing.
        StageBoxMusicLibrary.ensureMusicDirectory();
        Path musicDirectory = gameDirectory.resolve("stagebox_music");
        Files.createDirectory(musicDirectory.resolve("beta"));
        Files.createDirectory(musicDirectory.resolve("Zed"));
        for (String file : List.of("beta/B.OGG", "beta/a.ogg", "beta/notes.txt", "Zed/solo.ogg")) {
            Files.createFile(musicDirectory.resolve(file));
        }

        StageBoxMusicLibrary.MusicLibrarySnapshot library = StageBoxMusicLibrary.scanLibrary();
        // Plain order would put "Zed" first, since 'Z' (90) precedes 'b' (98).
        assertEquals(List.of("beta", "Zed"),
                library.playlists().stream().map(StageBoxMusicLibrary.MusicPlaylist::name).toList());
        // notes.txt is left out, while the upper-case .OGG counts.
        assertEquals(List.of("beta/a.ogg", "beta/B.OGG", "Zed/solo.ogg"),
                library.allSongs().stream().map(StageBoxMusicLibrary.MusicSong::relativePath).toList());
        String foundPath = library.findSong("BETA/b.ogg").relativePath();
        assertEquals("beta/B.OGG", foundPath);
        assertEquals(musicDirectory.resolve("beta/B.OGG"), StageBoxMusicLibrary.resolveSongFile(foundPath));

        // Spaces are trimmed and backslashes become slashes, with the leading one dropped. A blank
        // path, or one climbing above the music root, gives "".
        assertEquals("beta/a.ogg", StageBoxMusicLibrary.normalizeSongPath(" \\beta\\a.ogg "));
        assertEquals("", StageBoxMusicLibrary.normalizeSongPath("   "));
        assertEquals("", StageBoxMusicLibrary.normalizeSongPath("beta/../../a.ogg"));
    }
}

package com.example.stagebox.speaker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The .ogg songs in the stagebox_music folder of the game directory. Each folder directly inside
 * it is a playlist, and a song is known by its path relative to the music folder, for example
 * "Rock/Intro.ogg".
 */
public final class StageBoxMusicLibrary {
    private static final String MUSIC_DIRECTORY_NAME = "stagebox_music";
    private static final String SONG_EXTENSION = ".ogg";
    /**
     * Case is ignored first. The plain order only breaks ties between names that differ in case
     * alone, so the order never depends on the order the file system lists them in.
     */
    private static final Comparator<String> NAME_ORDER =
            String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());

    private StageBoxMusicLibrary() {
    }

    /**
     * A folder that cannot be made is left missing, and the scan then finds an empty library.
     */
    public static void ensureMusicDirectory() {
        try {
            Files.createDirectories(getMusicDirectory());
        } catch (IOException exception) {
            // Nothing else to do here; scanLibrary treats a missing folder as an empty library.
        }
    }

    /**
     * Reads the folder again at every call. Playlists and songs are sorted by name ignoring case,
     * and allSongs lists them playlist by playlist in that order. A missing or unreadable folder
     * gives an empty library. A file whose path would change under normalizeSongPath (for example
     * a playlist folder with spaces around its name) is left out, since it could not be found
     * again from its path.
     */
    public static MusicLibrarySnapshot scanLibrary() {
        Path musicDirectory = getMusicDirectory();
        if (!Files.isDirectory(musicDirectory)) {
            return MusicLibrarySnapshot.empty();
        }

        try {
            List<MusicPlaylist> playlists = new ArrayList<>();
            List<MusicSong> allSongs = new ArrayList<>();
            for (Path playlistDirectory : listSorted(musicDirectory)) {
                if (!Files.isDirectory(playlistDirectory)) {
                    continue;
                }

                String playlistName = playlistDirectory.getFileName().toString();
                List<MusicSong> songs = new ArrayList<>();
                for (Path songFile : listSorted(playlistDirectory)) {
                    String fileName = songFile.getFileName().toString();
                    String relativePath = playlistName + "/" + fileName;
                    if (Files.isRegularFile(songFile)
                            && fileName.toLowerCase(Locale.ROOT).endsWith(SONG_EXTENSION)
                            && normalizeSongPath(relativePath).equals(relativePath)) {
                        songs.add(new MusicSong(relativePath, playlistName, getSongDisplayName(relativePath)));
                    }
                }

                playlists.add(new MusicPlaylist(playlistName, List.copyOf(songs)));
                allSongs.addAll(songs);
            }
            return new MusicLibrarySnapshot(List.copyOf(playlists), List.copyOf(allSongs));
        } catch (IOException | UncheckedIOException exception) {
            return MusicLibrarySnapshot.empty();
        }
    }

    /**
     * The form a song path is sent and saved in: trimmed, '\' turned into '/', with empty and "."
     * parts dropped and each ".." taking away the part before it. Example: " \Rock\.\Intro.ogg "
     * becomes "Rock/Intro.ogg". Case is kept. Gives "" for null, for a blank path, for one whose
     * ".." climbs above the music folder, and for one starting with a drive such as "C:", which
     * Windows would resolve outside the folder. The result normalizes to itself.
     */
    public static String normalizeSongPath(String songPath) {
        if (songPath == null) {
            return "";
        }

        Deque<String> parts = new ArrayDeque<>();
        for (String part : songPath.trim().replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (parts.isEmpty()) {
                    return "";
                }
                parts.removeLast();
                continue;
            }
            parts.addLast(part);
        }

        if (!parts.isEmpty() && parts.getFirst().contains(":")) {
            return "";
        }
        return String.join("/", parts);
    }

    /**
     * The first folder of the normalized path, the one directly inside the music folder. A path
     * without a folder, and "", give "". Example: "Rock/Intro.ogg" gives "Rock".
     */
    public static String extractPlaylistName(String songPath) {
        String normalizedSongPath = normalizeSongPath(songPath);
        int separatorIndex = normalizedSongPath.indexOf('/');
        return separatorIndex < 0 ? "" : normalizedSongPath.substring(0, separatorIndex);
    }

    /**
     * Returns null when the path normalizes to "". The file is not checked for existence. The game
     * directory is read at each call, and nothing is shared, so any thread may call this.
     */
    public static Path resolveSongFile(String songPath) {
        String normalizedSongPath = normalizeSongPath(songPath);
        return normalizedSongPath.isEmpty() ? null : getMusicDirectory().resolve(normalizedSongPath);
    }

    /**
     * The text after the last '/' or '\', with a final ".ogg" (in any case) removed. Works on any
     * path, in the library or not, and gives "" for null. Example: "Rock/Intro.OGG" gives "Intro".
     */
    public static String getSongDisplayName(String songPath) {
        if (songPath == null) {
            return "";
        }

        String path = songPath.trim().replace('\\', '/');
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        return fileName.toLowerCase(Locale.ROOT).endsWith(SONG_EXTENSION)
                ? fileName.substring(0, fileName.length() - SONG_EXTENSION.length())
                : fileName;
    }

    private static Path getMusicDirectory() {
        return FMLPaths.GAMEDIR.get().resolve(MUSIC_DIRECTORY_NAME);
    }

    private static List<Path> listSorted(Path directory) throws IOException {
        try (Stream<Path> entries = Files.list(directory)) {
            return entries.sorted(Comparator.comparing(entry -> entry.getFileName().toString(), NAME_ORDER)).toList();
        }
    }

    /**
     * One scan of the library. Lookups by name or path ignore case, as the screen does.
     */
    public record MusicLibrarySnapshot(List<MusicPlaylist> playlists, List<MusicSong> allSongs) {
        public static MusicLibrarySnapshot empty() {
            return new MusicLibrarySnapshot(List.of(), List.of());
        }

        public boolean hasSongs() {
            return !allSongs.isEmpty();
        }

        /**
         * Never null. An unknown name, and "", give an empty list.
         */
        public List<MusicSong> songsForPlaylist(String playlistName) {
            MusicPlaylist playlist = findPlaylist(playlistName);
            return playlist == null ? List.of() : playlist.songs();
        }

        /**
         * Returns null when no playlist has the name.
         */
        public MusicPlaylist findPlaylist(String playlistName) {
            for (MusicPlaylist playlist : playlists) {
                if (playlist.name().equalsIgnoreCase(playlistName)) {
                    return playlist;
                }
            }
            return null;
        }

        /**
         * Returns null when no song has the path. The path is compared as given, not normalized.
         */
        public MusicSong findSong(String songPath) {
            for (MusicSong song : allSongs) {
                if (song.relativePath().equalsIgnoreCase(songPath)) {
                    return song;
                }
            }
            return null;
        }
    }

    public record MusicPlaylist(String name, List<MusicSong> songs) {
    }

    /**
     * relativePath is normalized and includes the playlist folder and the .ogg, for example
     * "Rock/Intro.ogg".
     */
    public record MusicSong(String relativePath, String playlistName, String displayName) {
    }
}

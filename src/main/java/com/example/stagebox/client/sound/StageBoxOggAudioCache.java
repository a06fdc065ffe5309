/*
 * Reports song lengths in game ticks and formats tick counts as minutes and seconds.
 * getDurationTicks normalizes the path through StageBoxMusicLibrary and memoizes the result in a
 * static map, so a song is decoded once and then served from the map. readDurationTicks decodes
 * the whole Ogg stream and divides its PCM byte count by the byte rate from
 * StageBoxOggAudioStream.bytesPerSecond. Missing files and read errors give 0, and that 0 is
 * cached like any other result.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.mojang.blaze3d.audio.OggAudioStream;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import org.slf4j.Logger;

public final class StageBoxOggAudioCache {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int READ_CHUNK_BYTES = 64 * 1024;
    /**
     * Keyed by normalized path and never cleared, so a file that appears or changes later keeps
     * its first result.
     */
    private static final Map<String, Integer> DURATION_CACHE = new HashMap<>();

    private StageBoxOggAudioCache() {
    }

    public static int getDurationTicks(String songPath) {
        String normalizedSongPath = StageBoxMusicLibrary.normalizeSongPath(songPath);
        // An empty normalized path returns 0 without touching the cache.
        if (normalizedSongPath.isEmpty()) {
            return 0;
        }

        return DURATION_CACHE.computeIfAbsent(normalizedSongPath, StageBoxOggAudioCache::readDurationTicks);
    }

    public static String formatTicks(int ticks) {
        // 20 ticks per second, truncated: 1250 ticks is 62 s, shown as "1:02"; negative ticks show
        // as "0:00".
        int totalSeconds = Math.max(0, ticks) / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    private static int readDurationTicks(String songPath) {
        Path songFile = StageBoxMusicLibrary.resolveSongFile(songPath);
        if (songFile == null || !Files.isRegularFile(songFile)) {
            return 0;
        }

        // Decodes the whole file to count PCM bytes, then converts to ticks.
        try (InputStream input = Files.newInputStream(songFile);
                OggAudioStream audioStream = new OggAudioStream(input)) {
            AudioFormat format = audioStream.m_6206_();
            long totalBytes = 0L;

            // An empty buffer from m_7118_ marks the end of the decoded data.
            while (true) {
                ByteBuffer buffer = audioStream.m_7118_(READ_CHUNK_BYTES);
                int bytesRead = buffer.remaining();
                if (bytesRead <= 0) {
                    break;
                }
                totalBytes += bytesRead;
            }

            long bytesPerSecond = StageBoxOggAudioStream.bytesPerSecond(format);
            // 441000 bytes at 176400 B/s (44.1 kHz, 16-bit stereo) gives 441000 * 20 / 176400 = 50
            // ticks. The floor of 1 keeps a readable file apart from the 0 failure value.
            return (int) Math.max(1L, Math.round((totalBytes * 20.0D) / bytesPerSecond));
        } catch (IOException exception) {
            LOGGER.warn("Could not read .ogg duration for {}", songFile, exception);
            return 0;
        }
    }
}

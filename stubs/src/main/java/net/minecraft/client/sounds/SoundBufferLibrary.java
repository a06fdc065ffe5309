// Stand-in for Minecraft: SoundBufferLibrary, opens sound files as streams from assets/<ns>/sounds on the classpath.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    /** Opens assets/<ns>/sounds/<path>.ogg on a background thread. */
    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean looping) {
        // The looping flag is ignored here, where Minecraft wraps the stream so it loops; files
        // are read from the classpath rather than through the resource manager.
        return CompletableFuture.supplyAsync(() -> {
            String file = "assets/" + location.getNamespace() + "/sounds/" + location.getPath() + ".ogg";
            InputStream input = SoundBufferLibrary.class.getClassLoader().getResourceAsStream(file);
            try {
                if (input == null) {
                    throw new FileNotFoundException(file);
                }
                return new OggAudioStream(input);
            } catch (IOException exception) {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                throw new CompletionException(exception);
            }
        }, Util.m_183991_());
    }
}

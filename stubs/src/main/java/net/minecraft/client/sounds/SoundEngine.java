// Stand-in for Minecraft: SoundEngine, plays sound instances on channels that pull PCM at the stream's rate; opens no device.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundEngine.class);
    /** An ended channel is dropped no sooner than this many ticks after it started. */
    private static final int MIN_CHANNEL_TICKS = 20;

    private final SoundManager soundManager;
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    /**
     * Category volumes come from this map, 1.0 when unset, instead of the game options.
     */
    private final Map<SoundSource, Float> categoryVolumes = new EnumMap<>(SoundSource.class);
    private final Map<SoundInstance, Channel> instanceToChannel = new LinkedHashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private int tickCount;

    public SoundEngine(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void play(SoundInstance instance) {
        if (!instance.m_7767_()) {
            return;
        }
        WeighedSoundEvents events = instance.m_6775_(soundManager);
        if (events == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", instance.m_7904_());
            return;
        }
        Sound sound = instance.m_5891_();
        if (sound == null) {
            LOGGER.warn("Unable to play empty soundEvent: {}", instance.m_7904_());
            return;
        }
        float gain = gain(instance);
        if (gain == 0.0F && !instance.m_7784_()) {
            LOGGER.debug("Skipped playing sound {}, volume was zero.", sound.m_119787_());
            return;
        }
        stop(instance);
        boolean looping = instance.m_7775_();
        // Non-streaming sounds are streamed here too, where Minecraft loads them whole into a
        // static buffer.
        CompletableFuture<AudioStream> stream = sound.m_119796_()
                ? instance.getStream(soundBuffers, sound, looping)
                : soundBuffers.getStream(sound.m_119787_(), looping);
        instanceToChannel.put(instance, new Channel(instance, sound, stream, gain, tickCount));
        if (instance instanceof TickableSoundInstance tickable) {
            tickingSounds.add(tickable);
        }
    }

    public void stop(SoundInstance instance) {
        Channel channel = instanceToChannel.remove(instance);
        if (channel != null) {
            channel.destroy();
        }
        tickingSounds.remove(instance);
    }

    public void stopAll() {
        for (Channel channel : instanceToChannel.values()) {
            channel.destroy();
        }
        instanceToChannel.clear();
        tickingSounds.clear();
    }

    /** One client tick: tick the tickable instances, then let every channel pull one tick of PCM. */
    public void tick() {
        tickCount++;
        for (TickableSoundInstance instance : new ArrayList<>(tickingSounds)) {
            if (!instance.m_7767_()) {
                stop(instance);
                continue;
            }
            instance.m_7788_();
            if (instance.m_7801_()) {
                stop(instance);
            } else {
                Channel channel = instanceToChannel.get(instance);
                if (channel != null) {
                    channel.gain = gain(instance);
                }
            }
        }

        for (Channel channel : new ArrayList<>(instanceToChannel.values())) {
            if (getCategoryVolume(channel.instance.m_8070_()) <= 0.0F) {
                stop(channel.instance);
                continue;
            }
            channel.pull();
            if (channel.ended && tickCount >= channel.startTick + MIN_CHANNEL_TICKS) {
                stop(channel.instance);
            }
        }
    }

    public float getCategoryVolume(SoundSource source) {
        return categoryVolumes.getOrDefault(source, 1.0F);
    }

    public void setCategoryVolume(SoundSource source, float volume) {
        categoryVolumes.put(source, volume);
    }

    /** The channels now playing or waiting for their stream, in the order they were started. */
    public List<Channel> channels() {
        return List.copyOf(instanceToChannel.values());
    }

    @Nullable
    public Channel channel(SoundInstance instance) {
        return instanceToChannel.get(instance);
    }

    private float gain(SoundInstance instance) {
        return Math.max(0.0F, Math.min(1.0F, instance.m_7769_() * getCategoryVolume(instance.m_8070_())));
    }

    /** What a device channel would hold: the instance, its stream once attached, PCM pulled so far and its gain. */
    public static final class Channel {
        private final SoundInstance instance;
        private final Sound sound;
        private final CompletableFuture<AudioStream> pendingStream;
        private final int startTick;
        @Nullable
        private AudioStream stream;
        private long bytesPerSecond;
        private int ticksPlayed;
        private long bytesPulled;
        private boolean ended;
        private float gain;

        private Channel(SoundInstance instance, Sound sound, CompletableFuture<AudioStream> pendingStream, float gain,
                int startTick) {
            this.instance = instance;
            this.sound = sound;
            this.pendingStream = pendingStream;
            this.gain = gain;
            this.startTick = startTick;
        }

        /** Attaches the stream once it is ready, then reads one tick's worth of PCM at the stream's byte rate. */
        private void pull() {
            if (ended) {
                return;
            }
            if (stream == null) {
                if (!pendingStream.isDone()) {
                    return;
                }
                try {
                    stream = pendingStream.join();
                } catch (RuntimeException exception) {
                    LOGGER.warn("Failed to open stream for {}", sound.m_119787_(), exception);
                    ended = true;
                    return;
                }
                AudioFormat format = stream.m_6206_();
                bytesPerSecond = Math.round(format.getFrameRate() * format.getFrameSize());
            }
            ticksPlayed++;
            // Minecraft pumps OpenAL buffers on its own audio thread; here PCM is read once per
            // tick, paced so that after n ticks about n/20 seconds are read: 44100 Hz with 4-byte
            // frames is 176400 bytes a second, so 8820 bytes a tick.
            long wanted = Math.round(ticksPlayed * bytesPerSecond / 20.0D) - bytesPulled;
            if (wanted <= 0L) {
                return;
            }
            try {
                ByteBuffer buffer = stream.m_7118_((int) Math.min(Integer.MAX_VALUE, wanted));
                if (buffer.remaining() == 0) {
                    ended = true;
                } else {
                    bytesPulled += buffer.remaining();
                }
            } catch (IOException exception) {
                LOGGER.warn("Failed to read stream for {}", sound.m_119787_(), exception);
                ended = true;
            }
        }

        /** Closes the stream, or closes it once it arrives if it is still being opened. */
        private void destroy() {
            if (stream != null) {
                closeQuietly(stream);
            } else {
                pendingStream.thenAccept(Channel::closeQuietly);
            }
        }

        private static void closeQuietly(AudioStream stream) {
            try {
                stream.close();
            } catch (IOException exception) {
                LOGGER.warn("Failed to close audio stream", exception);
            }
        }

        public SoundInstance instance() {
            return instance;
        }

        public Sound sound() {
            return sound;
        }

        /** The attached stream, or null while it is still being opened. */
        @Nullable
        public AudioStream stream() {
            return stream;
        }

        public long bytesPulled() {
            return bytesPulled;
        }

        /** True once the stream returned an empty buffer (or failed to open or read). */
        public boolean ended() {
            return ended;
        }

        public float gain() {
            return gain;
        }
    }
}

/*
 * Wraps an Ogg decoder as a game AudioStream that can start partway through a song and turns
 * decode errors into silence. The constructor decodes and discards bytes up to a start tick read
 * from a supplier. After that, m_7118_ passes reads through until the first failure. That failure
 * is reported once to failureHandler and closes the decoder, and every later read returns an empty
 * buffer. Static helpers convert ticks to PCM byte counts, and empty() supplies a stream that
 * never yields data.
 */
package com.example.stagebox.client.sound;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public final class StageBoxOggAudioStream implements AudioStream {
    private static final int SKIP_CHUNK_BYTES = 64 * 1024;
    /**
     * Format reported by the empty stream, which has no decoder to ask.
     */
    private static final AudioFormat EMPTY_FORMAT = new AudioFormat(44100.0F, 16, 2, true, false);

    private final OggAudioStream delegate;
    private final Consumer<Throwable> failureHandler;
    /**
     * Set only by handleFailure; once true, reads no longer touch the delegate.
     */
    private boolean failed;

    public StageBoxOggAudioStream(InputStream input, int initialTicks) throws IOException {
        // No-op handler: a failure only ends the stream.
        this(input, initialTicks, failure -> {
        });
    }

    public StageBoxOggAudioStream(InputStream input, int initialTicks, Consumer<Throwable> failureHandler)
            throws IOException {
        this(input, () -> initialTicks, failureHandler);
    }

    public StageBoxOggAudioStream(InputStream input, IntSupplier initialTicksSupplier,
            Consumer<Throwable> failureHandler) throws IOException {
        this.delegate = new OggAudioStream(input);
        this.failureHandler = failureHandler;
        // Skipping runs inside the constructor. Its cost grows with the start tick, and read
        // errors here are thrown to the caller rather than passed to failureHandler. The caller
        // then never gets this stream, so the decoder is closed here first.
        try {
            this.skipToTick(initialTicksSupplier);
        } catch (IOException | RuntimeException exception) {
            this.delegate.close();
            throw exception;
        }
    }

    public static AudioStream empty() {
        return new EmptyAudioStream();
    }

    public AudioFormat m_6206_() {
        return this.delegate.m_6206_();
    }

    public ByteBuffer m_7118_(int size) throws IOException {
        if (this.failed) {
            return ByteBuffer.allocate(0);
        }

        try {
            return this.delegate.m_7118_(size);
        } catch (IOException | RuntimeException exception) {
            // The error is swallowed, so the caller sees end of data instead of an exception.
            this.handleFailure(exception);
            return ByteBuffer.allocate(0);
        }
    }

    public void close() throws IOException {
        this.delegate.close();
    }

    // Decodes and discards audio until the target position; the target is re-read each chunk so it keeps up with time.
    private void skipToTick(IntSupplier initialTicksSupplier) throws IOException {
        long skippedBytes = 0L;

        while (true) {
            // At 176400 B/s a target of 100 ticks is 882000 bytes, which takes about 14 reads of
            // 64 KiB.
            long initialBytes = ticksToBytes(this.delegate.m_6206_(), Math.max(0, initialTicksSupplier.getAsInt()));
            long bytesToSkip = initialBytes - skippedBytes;
            if (bytesToSkip <= 0L) {
                return;
            }

            // Requests no more than remains, so a full read stops at the target instead of passing
            // it.
            int requestedBytes = (int) Math.min(SKIP_CHUNK_BYTES, bytesToSkip);
            ByteBuffer skipped = this.delegate.m_7118_(requestedBytes);
            int skippedThisRead = skipped.remaining();
            // The file ended before the target, so the stream is left at its end.
            if (skippedThisRead <= 0) {
                return;
            }

            skippedBytes += skippedThisRead;
        }
    }

    static long ticksToBytes(AudioFormat format, int ticks) {
        long bytesPerSecond = bytesPerSecond(format);
        // Negative ticks give 0; 30 ticks at 176400 B/s gives 176400 * 1.5 = 264600 bytes.
        return Math.max(0L, Math.round(bytesPerSecond * (ticks / 20.0D)));
    }

    static long bytesPerSecond(AudioFormat format) {
        // Without a frame size, 2 bytes per channel are assumed, and sample rate stands in for an
        // unknown frame rate. The floor of 1 keeps the division in StageBoxOggAudioCache away from
        // zero.
        int frameSize = format.getFrameSize() > 0 ? format.getFrameSize()
                : Math.max(1, format.getChannels()) * 2;
        float frameRate = format.getFrameRate() > 0.0F ? format.getFrameRate() : format.getSampleRate();
        return Math.max(1L, Math.round(frameRate * frameSize));
    }

    private void handleFailure(Throwable exception) {
        // The handler runs at most once; the delegate is closed regardless.
        if (!this.failed) {
            this.failed = true;
            this.failureHandler.accept(exception);
        }

        try {
            this.delegate.close();
        } catch (IOException ignored) {
        }
    }

    private static final class EmptyAudioStream implements AudioStream {
        @Override
        public AudioFormat m_6206_() {
            return EMPTY_FORMAT;
        }

        @Override
        public ByteBuffer m_7118_(int size) {
            return ByteBuffer.allocate(0);
        }

        @Override
        public void close() {
        }
    }
}

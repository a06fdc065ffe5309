// Stand-in for Minecraft: OggAudioStream, decodes an Ogg Vorbis stream to 16-bit PCM with JOrbis.
package com.mojang.blaze3d.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * Decoding runs in pure Java through JOrbis, whereas Minecraft's own class decodes through LWJGL's
 * stb_vorbis binding. Both give 16-bit signed little-endian PCM.
 */
public class OggAudioStream implements AudioStream {
    private static final int READ_BYTES = 4096;

    private final InputStream input;
    private final SyncState syncState = new SyncState();
    private final StreamState streamState = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dspState = new DspState();
    private final Block block;
    private final AudioFormat format;
    private final float[][][] pcm = new float[1][][];
    private final int[] pcmIndex;
    private long samplesOut;
    private boolean inputEnded;
    private boolean streamEnded;

    public OggAudioStream(InputStream input) throws IOException {
        this.input = input;
        syncState.init();
        if (!nextPage()) {
            throw new IOException("Failed to find Ogg header");
        }
        streamState.init(page.serialno());
        info.init();
        comment.init();
        if (streamState.pagein(page) < 0) {
            throw new IOException("Failed to read Ogg file (bad first page)");
        }
        for (int header = 0; header < 3; header++) {
            if (!nextPacket()) {
                throw new IOException("Failed to read Ogg file (missing Vorbis header " + header + ")");
            }
            if (info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("Failed to read Ogg file (not a Vorbis header " + header + ")");
            }
        }
        dspState.synthesis_init(info);
        block = new Block(dspState);
        pcmIndex = new int[info.channels];
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    /** getFormat */
    @Override
    public AudioFormat m_6206_() {
        return format;
    }

    /** read */
    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(0, size));
        while (out.size() < size && !streamEnded) {
            if (!nextPacket()) {
                streamEnded = true;
                break;
            }
            if (block.synthesis(packet) == 0) {
                dspState.synthesis_blockin(block);
            }
            int samples;
            while ((samples = dspState.synthesis_pcmout(pcm, pcmIndex)) > 0) {
                int keep = samples;
                // The last packet's granule position says how many samples the stream holds in all.
                if (packet.e_o_s != 0 && packet.granulepos >= 0) {
                    keep = (int) Math.max(0L, Math.min(samples, packet.granulepos - samplesOut));
                }
                for (int i = 0; i < keep; i++) {
                    for (int channel = 0; channel < info.channels; channel++) {
                        float value = pcm[0][channel][pcmIndex[channel] + i];
                        int sample = Math.max(-32768, Math.min(32767, Math.round(value * 32767.0F)));
                        out.write(sample & 0xFF);
                        out.write((sample >> 8) & 0xFF);
                    }
                }
                samplesOut += keep;
                dspState.synthesis_read(samples);
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(out.size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(out.toByteArray());
        buffer.flip();
        return buffer;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    /** Reads the next packet of the logical stream, feeding pages as needed; false at the end. */
    private boolean nextPacket() throws IOException {
        while (true) {
            int result = streamState.packetout(packet);
            if (result == 1) {
                return true;
            }
            if (result < 0) {
                continue;
            }
            if (!nextPage()) {
                return false;
            }
            streamState.pagein(page);
        }
    }

    /** Reads the next page from the input; false when the input ends first. */
    private boolean nextPage() throws IOException {
        while (true) {
            int result = syncState.pageout(page);
            if (result == 1) {
                return true;
            }
            if (result < 0) {
                continue;
            }
            if (inputEnded) {
                return false;
            }
            int offset = syncState.buffer(READ_BYTES);
            int read = input.read(syncState.data, offset, READ_BYTES);
            if (read <= 0) {
                inputEnded = true;
            } else {
                syncState.wrote(read);
            }
        }
    }
}

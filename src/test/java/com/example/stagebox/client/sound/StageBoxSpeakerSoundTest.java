/*
 * Drives client-side speaker playback end to end in a TestWorld. build places wired speakers, and
 * play or send fire the SpeakerActionPacket a speaker screen would send. awaitStreams and await
 * then tick until the sound manager holds the expected streaming channels. decode and indexOf
 * locate streamed bytes inside a full decode of the song to measure where playback began. Each
 * test opens its own TestWorld and adds songs under its own playlist, so no music files are
 * shared.
 */
package com.example.stagebox.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerSoundTest {
    /**
     * A and B share a row two blocks apart, so build(world, A, B) lays one wire from x 0 to 2
     * behind both. C, built alone, gets a single wire and forms a second network.
     */
    private static final BlockPos A = new BlockPos(0, 64, -3);
    private static final BlockPos B = new BlockPos(2, 64, -3);
    private static final BlockPos C = new BlockPos(-4, 64, -6);

    /** Playing: one sound for the wired network, streamed from the live position, quieter far off, ended by Stop. */
    @Test
    void playsOneNetworkSoundFromTheLivePosition() throws IOException {
        try (TestWorld world = new TestWorld()) {
            TestWorld.addSong("soundPlay", "one.ogg", "song_one.ogg");
            build(world, A, B);
            // Starting at tick 4 means the stream must begin at least 4 * 2205 bytes into the
            // decoded song, which the skip check below relies on.
            play(world, A, "soundPlay/one.ogg", 4);
            SoundEngine.Channel channel = awaitStreams(world, 1).get(0);
            StageBoxSpeakerSoundInstance sound = (StageBoxSpeakerSoundInstance) channel.instance();
            assertEquals(1.0F, channel.gain());

            // The offset of this freshly read block in a full decode, minus the bytes the channel
            // had already pulled, is how far the stream jumped ahead.
            ByteBuffer next = channel.stream().m_7118_(2205);
            byte[] read = new byte[next.remaining()];
            next.get(read);
            long skipped = indexOf(decode("soundPlay/one.ogg"), read) - channel.bytesPulled();
            int now = speaker(world, A).getSynchronizedPlaybackTicks();
            // The skip must cover the 4 start ticks and at most the server's current tick plus
            // 4096 bytes of slack; at 10 ticks that allows 8820 to 26146. A block that is not
            // found gives -1 and a negative skip, which fails.
            assertTrue(read.length > 0 && skipped >= 4 * 2205 && skipped <= now * 2205 + 4096, "skipped " + skipped);

            world.walkTo(0.5D, 64.0D, 100.5D);
            world.tick(1);
            float expected = 0.0F;
            for (BlockPos pos : List.of(A, B)) {
                Vec3 centre = StageBoxSpeakerBlock.getSpeakerCenter(pos, Direction.SOUTH);
                float distance = (float) Math.sqrt(world.player().m_20238_(
                        new Vec3(centre.f_82479_, centre.f_82480_ + 0.2D, centre.f_82481_)));
                // Each wired speaker adds 1 - (distance - 6) / 122, measured to 0.2 above its
                // centre, and the single sound carries the sum. About 103 blocks off, a speaker
                // adds roughly 1 - 97/122 ≈ 0.2, so two give about 0.4.
                expected += 1.0F - (distance - 6.0F) / 122.0F;
            }
            assertEquals(expected, sound.m_7769_(), 1.0E-4F);
            assertEquals(expected, channel.gain(), 1.0E-4F);
            // Both speakers still feed one channel, not one each.
            assertEquals(List.of(channel), world.mc.m_91106_().channels());

            world.walkTo(0.5D, 64.0D, 0.5D);
            world.use(A);
            // STOP carries an empty song, so send passes an empty playlist and a duration of 0.
            send(A, SpeakerActionPacket.Action.STOP, "", 0, 0);
            world.tick(2);
            assertTrue(sound.m_7801_());
            assertTrue(world.mc.m_91106_().channels().isEmpty());

            // Played to its end, the sound stops itself.
            play(world, A, "soundPlay/one.ogg", 20);
            StageBoxSpeakerSoundInstance last = (StageBoxSpeakerSoundInstance) awaitStreams(world, 1).get(0).instance();
            await(world, last::m_7801_);
            assertTrue(last.hasEndedNaturally());
        }
    }

    /** Duration: a song's length in ticks, shown as m:ss, and 0 for a missing file. */
    @Test
    void measuresSongDurations() {
        try (TestWorld world = new TestWorld()) {
            TestWorld.addSong("soundDuration", "one.ogg", "song_one.ogg");
            TestWorld.addSong("soundDuration", "two.ogg", "song_two.ogg");
            // 40 ticks formats as 0:02, which means 20 ticks per second; 1300 ticks is therefore
            // 65 seconds, shown as 1:05.
            assertEquals(40, StageBoxOggAudioCache.getDurationTicks("soundDuration/one.ogg"));
            assertEquals(20, StageBoxOggAudioCache.getDurationTicks("soundDuration/two.ogg"));
            assertEquals(0, StageBoxOggAudioCache.getDurationTicks("soundDuration/none.ogg"));
            assertEquals("0:02", StageBoxOggAudioCache.formatTicks(40));
            assertEquals("1:05", StageBoxOggAudioCache.formatTicks(1300));
        }
    }

    /** A song the client cannot play (not Ogg Vorbis, or missing) is reported and the server stops it. */
    @Test
    void reportsSongsThatCannotPlay() {
        try (TestWorld world = new TestWorld()) {
            // Only broken.ogg is added; gone.ogg never exists, so the loop covers both an
            // unplayable file and a missing one.
            TestWorld.addSong("soundFail", "broken.ogg", "broken.ogg");
            build(world, A, B);
            List<String> songs = List.of("soundFail/broken.ogg", "soundFail/gone.ogg");
            for (int i = 0; i < songs.size(); i++) {
                play(world, A, songs.get(i), 0);
                // B was never used directly, yet it wants playback too, so the failure must stop
                // the whole network.
                assertTrue(speaker(world, B).wantsPlayback());
                await(world, () -> !speaker(world, A).wantsPlayback() && !speaker(world, B).wantsPlayback());
                assertEquals(i + 1, world.player().messages().size());
                // Cuts the 10-character prefix "soundFail/" and the ".ogg" suffix, giving broken
                // and gone, which the message must quote.
                String name = songs.get(i).substring(10, songs.get(i).length() - 4);
                assertTrue(world.player().messages().get(i).getString().contains("\"" + name + "\""));
                assertTrue(world.mc.m_91106_().channels().isEmpty());
            }
        }
    }

    /** Closing the world stops every speaker sound. */
    @Test
    void closingTheWorldStopsEverySound() {
        try (TestWorld world = new TestWorld()) {
            TestWorld.addSong("soundClose", "one.ogg", "song_one.ogg");
            build(world, A, B);
            build(world, C);
            play(world, A, "soundClose/one.ogg", 0);
            play(world, C, "soundClose/one.ogg", 0);
            // A with B and the lone C are separate networks, hence two channels. Closing inside
            // the try lets the checks run after the close; try-with-resources closes the world
            // again afterwards.
            List<SoundEngine.Channel> channels = awaitStreams(world, 2);
            world.close();
            assertTrue(world.mc.m_91106_().channels().isEmpty());
            for (SoundEngine.Channel channel : channels) {
                assertTrue(((StageBoxSpeakerSoundInstance) channel.instance()).m_7801_());
            }
        }
    }

    /** Places speakers in a row facing the player, and a wire behind them from the first to the last. */
    private static void build(TestWorld world, BlockPos... speakers) {
        for (BlockPos pos : speakers) {
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), pos, Direction.UP);
            assertEquals(Direction.SOUTH, world.server().m_8055_(pos).m_61143_(StageBoxSpeakerBlock.FACING));
        }
        // The row runs from the first to the last speaker's x at z - 1, behind the south-facing
        // speakers, so speakers must be passed in ascending x on one row.
        for (int x = speakers[0].m_123341_(); x <= speakers[speakers.length - 1].m_123341_(); x++) {
            world.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(),
                    new BlockPos(x, 64, speakers[0].m_123343_() - 1), Direction.UP);
        }
    }

    private static void play(TestWorld world, BlockPos pos, String song, int startTicks) {
        world.use(pos);
        send(pos, SpeakerActionPacket.Action.PLAY, song, 100, startTicks);
        world.tick(1);
        assertTrue(speaker(world, pos).wantsPlayback());
    }

    private static void send(BlockPos pos, SpeakerActionPacket.Action action, String song, int volume, int startTicks) {
        // The playlist is the text before the first slash, so a non-empty song without a slash
        // makes substring throw. The duration comes from the client cache and is 0 for an empty
        // song.
        String playlist = song.isEmpty() ? "" : song.substring(0, song.indexOf('/'));
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(pos, action, playlist, song, volume, startTicks,
                song.isEmpty() ? 0 : StageBoxOggAudioCache.getDurationTicks(song)));
    }

    private static StageBoxSpeakerBlockEntity speaker(TestWorld world, BlockPos pos) {
        return (StageBoxSpeakerBlockEntity) world.server().m_7702_(pos);
    }

    private static List<SoundEngine.Channel> awaitStreams(TestWorld world, int count) {
        // Exactly count channels must exist, and a channel whose stream is still null does not
        // count yet.
        await(world, () -> world.mc.m_91106_().channels().size() == count
                && world.mc.m_91106_().channels().stream().allMatch(channel -> channel.stream() != null));
        List<SoundEngine.Channel> channels = world.mc.m_91106_().channels();
        channels.forEach(channel -> assertNotNull(channel.stream()));
        channels.forEach(channel -> assertTrue(channel.instance() instanceof StageBoxSpeakerSoundInstance));
        return channels;
    }

    private static void await(TestWorld world, BooleanSupplier condition) {
        // At most 200 tries, each one tick plus 20 ms of real time. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            world.tick(1);
            try {
                Thread.sleep(20L);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        }
        assertTrue(condition.getAsBoolean(), "not reached in 200 ticks");
    }

    private static byte[] decode(String song) throws IOException {
        try (InputStream input = Files.newInputStream(TestWorld.musicDir().resolve(song));
                OggAudioStream stream = new OggAudioStream(input)) {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            for (ByteBuffer chunk = stream.m_7118_(4096); chunk.hasRemaining(); chunk = stream.m_7118_(4096)) {
                byte[] bytes = new byte[chunk.remaining()];
                chunk.get(bytes);
                pcm.write(bytes);
            }
            return pcm.toByteArray();
        }
    }

    private static int indexOf(byte[] pcm, byte[] part) {
        // Only even offsets are tried, so a match starts on a two-byte boundary. The result is the
        // first match, or -1.
        for (int i = 0; i + part.length <= pcm.length; i += 2) {
            if (Arrays.equals(pcm, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Checks speaker playback on the server: wired speakers share one song, revision and start time on
 * both sides, pause together when no player is near, move to the next song when the given duration
 * runs out, and keep the state across a save and reload. The second test shows that a lone speaker
 * advances alone and that wiring it to another makes both take the newer state. FIRST is read as
 * the reference in assertShared.
 */
package com.example.stagebox.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.StageBoxNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerPlaybackTest {
    /**
     * Each speaker's part is one block west, so SECOND's part is at (2, 64, -4); wires along z =
     * -5 from x = 0 to 2 reach behind both, while stopping at x = 1 leaves SECOND unwired.
     */
    private static final BlockPos FIRST = new BlockPos(0, 64, -4);
    private static final BlockPos SECOND = new BlockPos(3, 64, -4);

    /** Server playback: wired speakers share one song, pause with nobody near, move on at the end, keep it across save and load. */
    @Test
    void wiredSpeakersPlayOneSongThroughThePlaylist() {
        try (TestWorld world = new TestWorld()) {
            TestWorld.addSong("worldPlayback", "a.ogg", "song_one.ogg");
            TestWorld.addSong("worldPlayback", "b.ogg", "song_two.ogg");
            TestWorld.addSong("worldPlaybackSolo", "only.ogg", "song_one.ogg");
            placeSpeakersAndWires(world, 2);

            // Started from SECOND, yet the start time is read from FIRST, since both are expected
            // to share it.
            play(world, SECOND, "worldPlayback/a.ogg", 40);
            long start = speaker(world.server(), FIRST).getPlayStartGameTime();
            int revision = assertShared(world, "worldPlayback/a.ogg", true);
            assertEquals(List.of(true, true), activeStates(world));
            assertEquals(8, world.server().m_8055_(FIRST).getLightEmission());

            // Walking 300 blocks away and back switches both speakers off and on together, and the
            // flag shows the pause was automatic.
            world.walkTo(300.5D, 64.0D, 0.5D);
            world.tick(1);
            assertEquals(List.of(false, false), activeStates(world));
            assertTrue(speaker(world.server(), SECOND).isAutoPaused());
            world.walkTo(0.5D, 64.0D, 0.5D);
            world.tick(1);
            assertEquals(List.of(true, true), activeStates(world));
            assertFalse(speaker(world.server(), SECOND).isAutoPaused());

            world.server().saveAndReloadChunks();
            world.tick(1);
            // The same revision and start time after the reload, so loading does not count as a
            // new playback.
            assertEquals(revision, assertShared(world, "worldPlayback/a.ogg", true));
            assertEquals(start, speaker(world.server(), SECOND).getPlayStartGameTime());

            // When the 40-tick duration runs out the playlist moves from a.ogg to b.ogg, and the
            // revision goes up by exactly one.
            tickUntil(world, start + 40);
            assertEquals(revision + 1, assertShared(world, "worldPlayback/b.ogg", true));

            // b.ogg is last in its playlist in name order, so once its 20 ticks run out playback
            // goes back to a.ogg.
            play(world, SECOND, "worldPlayback/b.ogg", 20);
            tickUntil(world, speaker(world.server(), FIRST).getPlayStartGameTime() + 20);
            assertShared(world, "worldPlayback/a.ogg", true);

            // A playlist of one song stops at its end: both speakers no longer want playback and
            // both go inactive.
            play(world, SECOND, "worldPlaybackSolo/only.ogg", 40);
            tickUntil(world, speaker(world.server(), FIRST).getPlayStartGameTime() + 40);
            assertShared(world, "worldPlaybackSolo/only.ogg", false);
            assertEquals(List.of(false, false), activeStates(world));
        }
    }

    /** A lone speaker moves through its own playlist; wiring it to another makes both take the newer state, not the master's. */
    @Test
    void loneSpeakerAdvancesAloneAndJoiningSharesTheNewerState() {
        try (TestWorld world = new TestWorld()) {
            TestWorld.addSong("worldLone", "a.ogg", "song_one.ogg");
            TestWorld.addSong("worldLone", "b.ogg", "song_two.ogg");
            TestWorld.addSong("worldLoneOther", "c.ogg", "song_one.ogg");
            placeSpeakersAndWires(world, 1);

            // FIRST is started with a duration of 0 and is still on c.ogg after SECOND's 40 ticks,
            // while the unwired SECOND moves on to b.ogg alone.
            play(world, SECOND, "worldLone/a.ogg", 40);
            play(world, FIRST, "worldLoneOther/c.ogg", 0);
            tickUntil(world, speaker(world.server(), SECOND).getPlayStartGameTime() + 40);
            assertEquals("worldLone/b.ogg", speaker(world.server(), SECOND).getPlayingSongPath());
            assertEquals("worldLoneOther/c.ogg", speaker(world.server(), FIRST).getPlayingSongPath());

            world.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(2, 64, -5), Direction.UP);
            // Once wired, both take SECOND's newer state at revision 2, including FIRST, the
            // speaker assertShared uses as reference.
            assertEquals(2, assertShared(world, "worldLone/b.ogg", true));
        }
    }

    private static void placeSpeakersAndWires(TestWorld world, int lastWireX) {
        world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), FIRST, Direction.UP);
        world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), SECOND, Direction.UP);
        for (int x = 0; x <= lastWireX; x++) {
            world.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(x, 64, -5), Direction.UP);
        }
    }

    /**
     * The speaker is used before the PLAY packet is sent, and one tick lets the server handle it.
     */
    private static void play(TestWorld world, BlockPos pos, String song, int durationTicks) {
        world.use(pos);
        StageBoxNetwork.CHANNEL.sendToServer(new SpeakerActionPacket(pos, SpeakerActionPacket.Action.PLAY, "", song, 100, 0, durationTicks));
        world.tick(1);
    }

    /**
     * Ticks the gap between the target and the value the server level's m_46467_ gives; for
     * example a target of start + 40 with that value at start + 10 runs 30 ticks.
     */
    private static void tickUntil(TestWorld world, long gameTime) {
        world.tick((int) (gameTime - world.server().m_46467_()));
    }

    /**
     * Compares song, wanted playback, revision and start time of both speakers, on the server and
     * on the client, with FIRST on the server; the level and position in the message name a
     * failing view. The revision is returned so callers can compare it later.
     */
    private static int assertShared(TestWorld world, String song, boolean playing) {
        StageBoxSpeakerBlockEntity master = speaker(world.server(), FIRST);
        for (Level level : List.of(world.server(), world.client())) {
            for (BlockPos pos : List.of(FIRST, SECOND)) {
                StageBoxSpeakerBlockEntity speaker = speaker(level, pos);
                assertEquals(List.of(song, playing, master.getPlaybackRevision(), master.getPlayStartGameTime()),
                        List.of(speaker.getPlayingSongPath(), speaker.wantsPlayback(), speaker.getPlaybackRevision(), speaker.getPlayStartGameTime()),
                        level + " " + pos);
            }
        }
        return master.getPlaybackRevision();
    }

    private static List<Boolean> activeStates(TestWorld world) {
        return List.of(speaker(world.server(), FIRST).isActive(), speaker(world.server(), SECOND).isActive());
    }

    private static StageBoxSpeakerBlockEntity speaker(Level level, BlockPos pos) {
        return (StageBoxSpeakerBlockEntity) level.m_7702_(pos);
    }
}

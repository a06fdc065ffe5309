/*
 * Checks stage lights in a TestWorld with a speaker, a wire run and a laser and a disco ball fed
 * from it. The test sets placement facing and attachment, sends StageLightControlPacket messages
 * addressed to the speaker, then plays a song and checks that a synced light follows playback,
 * keeps its settings across a save and reload, and switches off once the wire to the speaker is
 * broken.
 */
package com.example.stagebox.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class StageLightBlockTest {
    /** Stage lights: placed facing the player on the clicked face, follow a synced speaker, keep settings, go off when unwired. */
    @Test
    void lightsFaceThePlayerFollowTheirSpeakerAndKeepSettings() {
        try (TestWorld world = new TestWorld()) {
            // The song has to be in the music folder before playback starts, since playback reads
            // the library from disk.
            TestWorld.addSong("worldLights", "glow.ogg", "song_one.ogg");
            ServerLevel level = world.server();
            BlockPos speakerPos = new BlockPos(0, 64, -4);
            BlockPos laserPos = new BlockPos(1, 65, -5);
            BlockPos discoPos = new BlockPos(2, 64, -5);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), speakerPos, Direction.UP);
            // The wires run north of the speaker at (0, 64, -5) and then east to (1, 64, -5);
            // clicking the top of the second wire puts the laser on it at (1, 65, -5).
            world.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(0, 64, -5), Direction.UP);
            world.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(1, 64, -5), Direction.UP);
            world.place(StageBox.STAGE_LASER_LIGHT_ITEM.get(), new BlockPos(1, 64, -5), Direction.UP);
            // From x = 6.5 the player stands east of the wire, so the disco ball placed on its
            // east face goes to (2, 64, -5) facing EAST and attached EAST, while the laser faced
            // the player to the south and attached UP.
            world.walkTo(6.5D, 64.0D, -4.5D);
            world.place(StageBox.DISCO_BALL_LIGHT_ITEM.get(), new BlockPos(1, 64, -5), Direction.EAST);
            world.walkTo(0.5D, 64.0D, 0.5D);
            assertFacing(level.m_8055_(laserPos), Direction.SOUTH, Direction.UP);
            assertFacing(level.m_8055_(discoPos), Direction.EAST, Direction.EAST);

            world.use(speakerPos);
            // Each packet names the speaker's position, not the light's, so it reaches the lights
            // of that type wired to the speaker.
            send(speakerPos, StageLightType.LASER, StageLightControlPacket.Action.SYNC, 1);
            send(speakerPos, StageLightType.LASER, StageLightControlPacket.Action.COLOR, 0x123456);
            send(speakerPos, StageLightType.DISCO_BALL, StageLightControlPacket.Action.ACTIVE, 1);
            world.tick(1);
            // With sync on, the laser follows the speaker, which is not playing yet, so it stays
            // off.
            assertFalse(light(level, laserPos).isActive());
            ((StageBoxSpeakerBlockEntity) level.m_7702_(speakerPos)).playSelectionForConnectedNetwork("worldLights", "worldLights/glow.ogg", 0, 0, 100);
            world.tick(1);
            assertTrue(level.m_8055_(laserPos).m_61143_(StageLightBlock.ACTIVE));

            // After the reload the laser keeps being active, synced and coloured, and the client
            // copy gets the colour too.
            level.saveAndReloadChunks();
            world.tick(1);
            StageLightBlockEntity laser = light(level, laserPos);
            assertTrue(laser.isActive() && laser.isSyncWithSpeaker());
            assertEquals(0x123456, laser.getColorRgb());
            assertEquals(0x123456, ((StageLightBlockEntity) world.client().m_7702_(laserPos)).getColorRgb());

            world.use(speakerPos);
            // A manual ACTIVE 0 does not switch off a synced laser while the speaker plays.
            send(speakerPos, StageLightType.LASER, StageLightControlPacket.Action.ACTIVE, 0);
            world.tick(1);
            assertTrue(laser.isActive());

            // Breaking the first wire cuts both lights off from the speaker: the synced laser goes
            // off in its entity, its block state and on the client, while the disco ball, switched
            // on by a packet, stays on.
            world.breakBlock(new BlockPos(0, 64, -5));
            assertFalse(laser.isActive());
            assertFalse(level.m_8055_(laserPos).m_61143_(StageLightBlock.ACTIVE));
            assertFalse(((StageLightBlockEntity) world.client().m_7702_(laserPos)).isActive());
            assertTrue(light(level, discoPos).isActive());
        }
    }

    private static void assertFacing(BlockState state, Direction facing, Direction attachment) {
        assertEquals(facing, state.m_61143_(StageLightBlock.FACING));
        assertEquals(attachment, state.m_61143_(StageLightBlock.ATTACHMENT));
    }

    /**
     * Sent from the client, so the message goes through the channel as it would from the screen.
     */
    private static void send(BlockPos speakerPos, StageLightType type, StageLightControlPacket.Action action, int value) {
        StageBoxNetwork.CHANNEL.sendToServer(new StageLightControlPacket(speakerPos, type, action, value));
    }

    private static StageLightBlockEntity light(ServerLevel level, BlockPos pos) {
        return (StageLightBlockEntity) level.m_7702_(pos);
    }
}

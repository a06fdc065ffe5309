/*
 * Builds one wired layout: speakers at (0,-4), (3,-4) and (0,-7) on y 64, an LED screen at (1,-4),
 * and a wire row at z -5 from x -1 to 2 with a blue wire at x 1. A red wire sits at (0,-6) and a
 * laser light above (0,-5). The test checks each wire's arms on the server, that the client sees
 * the same state, and what the network queries find from the first speaker. It then breaks the
 * light and the wire at x 2 and checks that arms retract and the network shrinks.
 */
package com.example.stagebox.speaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerWireNetworkTest {
    /** Wires: arms to wires and lights on any side, to speakers, parts and screens from behind only; the network they join. */
    @Test
    void wiresGrowArmsAndJoinTheNetwork() {
        try (TestWorld world = new TestWorld()) {
            ServerLevel level = world.server();
            Item red = StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get();
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), pos(0, 64, -4), Direction.UP);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), pos(3, 64, -4), Direction.UP);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), pos(0, 64, -7), Direction.UP);
            world.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), pos(1, 64, -4), Direction.UP);
            for (int x = -1; x <= 2; x++) {
                world.place(x == 1 ? StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.BLUE).get() : red, pos(x, 64, -5), Direction.UP);
            }
            world.place(red, pos(0, 64, -6), Direction.UP);
            world.place(StageBox.STAGE_LASER_LIGHT_ITEM.get(), pos(0, 64, -5), Direction.UP);

            // Every arm of the centre wire is out, including east to the blue wire, so wire colour
            // does not block a joint here.
            assertArms(level, pos(0, 64, -5), true, true, true, true, true);
            assertArms(level, pos(-1, 64, -5), false, true, true, false, false);
            assertArms(level, pos(1, 64, -5), false, true, true, true, false);
            // The wire at (0,-6) grows no north arm toward the speaker at (0,-7), and that speaker
            // is missing from the connected list below.
            assertArms(level, pos(0, 64, -6), false, true, false, false, false);
            assertEquals(level.m_8055_(pos(0, 64, -5)), world.client().m_8055_(pos(0, 64, -5)));

            StageBoxSpeakerBlockEntity speaker = (StageBoxSpeakerBlockEntity) level.m_7702_(pos(0, 64, -4));
            assertEquals(List.of(pos(0, 64, -4), pos(3, 64, -4)), positions(StageBoxSpeakerWireNetwork.findConnectedSpeakers(speaker)));
            assertEquals(List.of(pos(0, 65, -5)), positions(StageBoxSpeakerWireNetwork.findConnectedStageLights(speaker)));
            // Screen roots come back as positions, so no positions() mapping is needed.
            assertEquals(List.of(pos(1, 64, -4)), StageBoxSpeakerWireNetwork.findConnectedLedScreenRoots(speaker));

            world.breakBlock(pos(0, 65, -5));
            world.breakBlock(pos(2, 64, -5));
            assertFalse(level.m_8055_(pos(0, 64, -5)).m_61143_(SpeakerWireBlock.UP));
            assertFalse(level.m_8055_(pos(1, 64, -5)).m_61143_(SpeakerWireBlock.EAST));
            // Index 1 is checked as the drop of the second block broken, the red wire at
            // (2,64,-5).
            assertEquals(red, level.drops().get(1).m_41720_());
            assertTrue(StageBoxSpeakerWireNetwork.findConnectedStageLights(speaker).isEmpty());
            // With the wire at x 2 gone, the speaker at (3,-4) falls out of the network.
            assertEquals(List.of(speaker), StageBoxSpeakerWireNetwork.findConnectedSpeakers(speaker));
        }
    }

    private static void assertArms(ServerLevel level, BlockPos pos, boolean north, boolean south, boolean east, boolean west, boolean up) {
        var state = level.m_8055_(pos);
        // The expected list is in the fixed order north, south, east, west, up, with the position
        // as the failure message.
        assertEquals(List.of(north, south, east, west, up), List.of(state.m_61143_(SpeakerWireBlock.NORTH), state.m_61143_(SpeakerWireBlock.SOUTH),
                state.m_61143_(SpeakerWireBlock.EAST), state.m_61143_(SpeakerWireBlock.WEST), state.m_61143_(SpeakerWireBlock.UP)), pos.toString());
    }

    private static List<BlockPos> positions(List<? extends BlockEntity> blockEntities) {
        return blockEntities.stream().map(BlockEntity::m_58899_).toList();
    }

    private static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}

/*
 * Checks the two-block speaker in a TestWorld: it faces the player with its part beside it,
 * breaking either half removes both, drops depend on game mode, a blocked cell stops placement,
 * and light follows the ACTIVE property. Drops collect in level.drops() across the whole test, so
 * each count includes the earlier ones.
 */
package com.example.stagebox.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerBlockTest {
    /** Speaker: faces the player with its part clockwise, needs room, breaks as a pair, lit while active. */
    @Test
    void placesBreaksAndLightsTheTwoBlockSpeaker() {
        try (TestWorld world = new TestWorld()) {
            ServerLevel level = world.server();
            // The player stands at about (0.5, 64, 0.5), south of main, so the speaker faces SOUTH
            // and its part takes the cell to the WEST.
            BlockPos main = new BlockPos(0, 64, -4);
            BlockPos part = main.m_121945_(Direction.WEST);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), main, Direction.UP);
            BlockState state = level.m_8055_(main);
            assertEquals(Direction.SOUTH, state.m_61143_(StageBoxSpeakerBlock.FACING));
            assertEquals(StageBox.STAGEBOX_SPEAKER_PART.get().m_49966_().m_61124_(StageBoxSpeakerPartBlock.FACING, Direction.SOUTH),
                    level.m_8055_(part));
            // The client sees the same part state, so the second block reaches the client and is
            // not only set on the server.
            assertEquals(level.m_8055_(part), world.client().m_8055_(part));
            assertEquals(0, state.getLightEmission());
            assertEquals(8, state.m_61124_(StageBoxSpeakerBlock.ACTIVE, true).getLightEmission());

            world.breakBlock(part);
            assertTrue(level.m_8055_(main).m_60795_() && level.m_8055_(part).m_60795_());
            // Breaking the part still drops exactly one speaker item, not one per half.
            assertEquals(1, level.drops().size());
            assertEquals(StageBox.STAGEBOX_SPEAKER_ITEM.get(), level.drops().get(0).m_41720_());

            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), main, Direction.UP);
            world.breakBlock(main);
            assertTrue(level.m_8055_(main).m_60795_() && level.m_8055_(part).m_60795_());
            // Two in total: breaking main this time added one more drop.
            assertEquals(2, level.drops().size());

            world.serverPlayer().setCreative(true);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), main, Direction.UP);
            world.breakBlock(part);
            assertTrue(level.m_8055_(main).m_60795_() && level.m_8055_(part).m_60795_());
            // Still two: in creative mode breaking the part removes both halves and drops nothing.
            assertEquals(2, level.drops().size());

            // Stone fills the part's cell, so the speaker has no room and main stays empty.
            level.m_7731_(part, Blocks.STONE.m_49966_(), 3);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), main, Direction.UP);
            assertTrue(level.m_8055_(main).m_60795_());
        }
    }
}

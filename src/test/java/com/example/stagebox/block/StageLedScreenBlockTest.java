/*
 * Places LED screen tiles in a TestWorld and checks how they group: tiles that share a face and a
 * facing form one group with a single root, and settings applied through any tile reach the whole
 * group on both sides and survive a save and reload. A diagonal tile and a tile with another
 * facing stay alone, and breaking the root regroups the rest.
 */
package com.example.stagebox.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class StageLedScreenBlockTest {
    /** LED screens: adjoining same-facing tiles form one group with one root; group settings reach every tile and are kept; a broken tile regroups the rest on both sides. */
    @Test
    void adjoiningTilesShareOneRootAndTheirSettings() {
        try (TestWorld world = new TestWorld()) {
            // Three tiles in an L that touch by faces; the diagonal tile touches none of them by a
            // face, and the turned tile touches the first but will face another way.
            List<BlockPos> group = List.of(new BlockPos(0, 64, -4), new BlockPos(1, 64, -4), new BlockPos(0, 65, -4));
            BlockPos diagonal = new BlockPos(2, 65, -4);
            BlockPos turned = new BlockPos(-1, 64, -4);
            for (BlockPos pos : List.of(group.get(0), group.get(1), group.get(2), diagonal)) {
                world.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), pos, Direction.UP);
            }
            // From x = -5.5 the player stands west of the turned tile, so it faces WEST while the
            // group faces the player at the start.
            world.walkTo(-5.5D, 64.0D, -3.5D);
            world.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), turned, Direction.UP);
            assertEquals(Direction.WEST, world.server().m_8055_(turned).m_61143_(StageLedScreenBlock.FACING));

            for (BlockPos pos : group) {
                // Read on the client, so this also checks that the group info was sent there.
                StageLedScreenBlockEntity.LedScreenGroupInfo info = screen(world.client(), pos).getCachedGroupInfo();
                assertEquals(new BlockPos(1, 64, -4), info.rootPos());
                assertEquals(3, info.groupSize());
            }
            // Group size 1 for the diagonal and the turned tile: a corner contact and a different
            // facing each keep a tile out of the group.
            assertEquals(1, screen(world.client(), diagonal).getCachedGroupInfo().groupSize());
            assertEquals(1, screen(world.client(), turned).getCachedGroupInfo().groupSize());

            // Applied through the tile at (0, 65, -4), not the root, yet the assertions below
            // expect every tile of the group to hold the settings.
            StageLedScreenBlockEntity.applySettingsForGroup(screen(world.server(), group.get(2)), "HELLO", 0xFF0000,
                    StageLedScreenBlockEntity.MODE_WAVE, 70, 80, 50, true);
            // A save and reload plus one tick, so the checks below read values loaded back from
            // disk and synced again to the client.
            world.server().saveAndReloadChunks();
            world.tick(1);
            for (BlockPos pos : group) {
                for (Level level : List.of(world.server(), world.client())) {
                    StageLedScreenBlockEntity screen = screen(level, pos);
                    assertEquals(List.of("HELLO", 0xFF0000, StageLedScreenBlockEntity.MODE_WAVE, 70, 80, 50, true),
                            List.of(screen.getDisplayText(), screen.getColorRgb(), screen.getMode(), screen.getSpeedPercent(),
                                    screen.getBrightnessPercent(), screen.getTextScalePercent(), screen.isScreenOn()));
                }
            }
            // Tiles outside the group keep an empty text.
            assertEquals("", screen(world.server(), diagonal).getDisplayText());
            assertEquals("", screen(world.server(), turned).getDisplayText());

            // Breaking the root regroups the rest on the client too, and the new root draws the text.
            assertTrue(world.mc.renderFrame(0.5F).text().contains("HELLO"));
            world.breakBlock(new BlockPos(1, 64, -4));
            // The new root is not pinned to a position; the client tiles only have to agree with
            // what the server worked out.
            StageLedScreenBlockEntity.LedScreenGroupInfo regrouped = screen(world.server(), group.get(0)).getCachedGroupInfo();
            assertEquals(2, regrouped.groupSize());
            for (BlockPos pos : List.of(group.get(0), group.get(2))) {
                StageLedScreenBlockEntity.LedScreenGroupInfo info = screen(world.client(), pos).getCachedGroupInfo();
                assertEquals(List.of(regrouped.rootPos(), 2), List.of(info.rootPos(), info.groupSize()));
            }
            // The text is still drawn after the old root, which drew it before, is gone.
            assertTrue(world.mc.renderFrame(0.5F).text().contains("HELLO"));
        }
    }

    private static StageLedScreenBlockEntity screen(Level level, BlockPos pos) {
        return (StageLedScreenBlockEntity) level.m_7702_(pos);
    }
}

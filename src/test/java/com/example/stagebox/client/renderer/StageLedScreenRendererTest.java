/*
 * Places a row of three LED screen tiles, sets the group's text and colour through one tile on the
 * server, and inspects the glyphs the client frame draws. A still frame must draw the text once,
 * in the set colour, spread across the group just in front of its face. Switching to a scrolling
 * mode must change the glyph x positions between frames rendered ten ticks apart.
 */
package com.example.stagebox.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class StageLedScreenRendererTest {
    /** LED screen: three adjoining tiles draw their text once, on the group, in its colour; a scrolling mode moves it between frames. */
    @Test
    void groupDrawsItsTextOnceAndScrollingMovesIt() {
        try (TestWorld world = new TestWorld()) {
            for (int x = -1; x <= 1; x++) {
                world.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), new BlockPos(x, 65, -4), Direction.UP);
            }
            StageLedScreenBlockEntity screen = (StageLedScreenBlockEntity) world.server().m_7702_(new BlockPos(1, 65, -4));
            StageLedScreenBlockEntity.applySettingsForGroup(screen, "HELLO", 0xFF3300, StageLedScreenBlockEntity.MODE_STILL, 45, 100, 100, true);
            // One tick carries the server's settings to the client before rendering.
            world.tick(1);

            MultiBufferSource.BufferSource still = world.mc.renderFrame(0.5F);
            assertEquals("HELLO", still.text());
            Vec3 camera = world.mc.f_91075_.m_20182_();
            for (MultiBufferSource.Glyph glyph : still.glyphs()) {
                // The glyph colour is the set 0xFF3300 with a full alpha byte in front of it.
                assertEquals(0xFFFF3300, glyph.argb());
                double x = glyph.x() + camera.f_82479_;
                double y = glyph.y() + camera.f_82480_;
                double z = glyph.z() + camera.f_82481_;
                // Positions are camera-relative, so the camera is added back. Then x in (-1, 2)
                // spans the three tiles at x -1 to 1, and z in (-3, -2.5) keeps the glyphs within
                // half a block of the tiles' side at z = -3.
                assertTrue(x > -1 && x < 2 && y > 65 && y < 66 && z > -3 && z < -2.5, "glyph off the screen's face: " + glyph);
            }

            StageLedScreenBlockEntity.applySettingsForGroup(screen, "HELLO", 0xFF3300, StageLedScreenBlockEntity.MODE_RIGHT_TO_LEFT, 45, 100, 100, true);
            world.tick(1);
            List<Float> before = xs(world.mc.renderFrame(0.5F));
            world.tick(10);
            List<Float> after = xs(world.mc.renderFrame(0.5F));
            // Only the x positions are compared, so the text must move sideways, not just redraw
            // in place.
            assertNotEquals(before, after);
        }
    }

    private static List<Float> xs(MultiBufferSource.BufferSource frame) {
        return frame.glyphs().stream().map(MultiBufferSource.Glyph::x).toList();
    }
}

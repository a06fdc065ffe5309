/*
 * Renders a two-cell speaker through the test world's client twice, once idle and once after the
 * server starts a song on it, and checks what each render buffer holds. One helper checks the cone
 * buffer in both frames, so playback must not change the cone count or move any cone vertex out of
 * the speaker's box. The translucent buffer must be empty while idle and, while playing, hold only
 * glow and wave vertices.
 */
package com.example.stagebox.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerRendererTest {
    /** Speaker: an idle speaker draws its two cones over its two cells; a playing one adds its glow and sound waves. */
    @Test
    void playingSpeakerAddsGlowAndWavesToItsCones() {
        try (TestWorld world = new TestWorld()) {
            TestWorld.addSong("RenderSpeakerTest", "one.ogg", "song_one.ogg");
            BlockPos pos = new BlockPos(0, 64, -4);
            world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), pos, Direction.UP);
            // The second cell comes from the placed position and the facing read from the client's
            // block state, so the box checks cover both cells whichever way the block ended up
            // facing.
            BlockPos part = StageBoxSpeakerBlock.getPartPos(pos, world.client().m_8055_(pos).m_61143_(StageBoxSpeakerBlock.FACING));

            MultiBufferSource.BufferSource idle = world.mc.renderFrame(0.5F);
            assertCones(world, idle, pos, part);
            assertTrue(idle.vertices("entity_translucent").isEmpty());

            ((StageBoxSpeakerBlockEntity) world.server().m_7702_(pos))
                    .playSelectionForConnectedNetwork("RenderSpeakerTest", "RenderSpeakerTest/one.ogg", 40, 0, 50);
            // Two ticks carry playback to the client's copy of the block entity, which is the copy
            // the renderer reads.
            world.tick(2);
            assertTrue(((StageBoxSpeakerBlockEntity) world.client().m_7702_(pos)).isActive());

            MultiBufferSource.BufferSource playing = world.mc.renderFrame(0.5F);
            assertCones(world, playing, pos, part);
            List<MultiBufferSource.Vertex> light = playing.vertices("entity_translucent");
            assertEquals(4, light.stream().filter(v -> v.red() == 255 && v.alpha() == 210).count());
            long waves = light.stream().filter(v -> v.red() == 145 && v.green() == 220 && v.blue() == 255).count();
            // Wave vertices must come in positive multiples of 160, and together with the four
            // glow vertices they must account for every translucent vertex.
            assertTrue(waves > 0 && waves % 160 == 0, "whole wave rings, two cones each: " + waves);
            assertEquals(light.size(), 4 + waves);
        }
    }

    private static void assertCones(TestWorld world, MultiBufferSource.BufferSource frame, BlockPos pos, BlockPos part) {
        List<MultiBufferSource.Vertex> cones = frame.vertices("entity_cutout_no_cull");
        // 2 × 2 × 6 × 4 = 96 vertices, the same count idle or playing.
        assertEquals(2 * 2 * 6 * 4, cones.size());
        Vec3 camera = world.mc.f_91075_.m_20182_();
        // Vertices are camera-relative, so the camera position is added back. Each vertex must
        // then lie within 0.1 of the two cells horizontally and strictly between y 64 and 65 here.
        for (MultiBufferSource.Vertex v : cones) {
            double x = v.x() + camera.f_82479_;
            double y = v.y() + camera.f_82480_;
            double z = v.z() + camera.f_82481_;
            assertTrue(x > Math.min(pos.m_123341_(), part.m_123341_()) - 0.1 && x < Math.max(pos.m_123341_(), part.m_123341_()) + 1.1
                    && y > pos.m_123342_() && y < pos.m_123342_() + 1
                    && z > Math.min(pos.m_123343_(), part.m_123343_()) - 0.1 && z < Math.max(pos.m_123343_(), part.m_123343_()) + 1.1,
                    "cone vertex outside the speaker: " + v);
        }
    }
}

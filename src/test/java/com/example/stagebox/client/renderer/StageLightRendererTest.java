/*
 * Wires a stage light to a speaker through a single wire block, switches it on from the speaker's
 * side, and checks the beam vertices the client draws. In the disco-ball case a stone ceiling is
 * built, and every beam vertex must sit either at the ball or on that ceiling. In the laser case
 * three frames are sampled forty ticks apart, and each time the beam must leave along the lens
 * normal.
 */
package com.example.stagebox.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.TestWorld;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.light.StageLightType;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class StageLightRendererTest {
    private static final BlockPos SPEAKER = new BlockPos(0, 64, -4);
    private static final BlockPos LIGHT = new BlockPos(0, 64, -6);

    /** Lights: an idle disco ball draws its housing only; switched on from its speaker, every beam ends on the ceiling above it. */
    @Test
    void discoBallBeamsStopAtTheCeiling() {
        try (TestWorld world = new TestWorld()) {
            StageBoxSpeakerBlockEntity speaker = wiredLight(world, StageBox.DISCO_BALL_LIGHT_ITEM.get());
            // Stone fills a 13 × 13 square eleven blocks above the light, which puts it at y = 75
            // for a light at y = 64.
            int ceiling = LIGHT.m_123342_() + 11;
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    world.server().m_7731_(LIGHT.offset(x, 11, z), Blocks.STONE.m_49966_(), 3);
                }
            }
            world.tick(1);
            MultiBufferSource.BufferSource idle = world.mc.renderFrame(0.5F);
            assertFalse(idle.vertices("entity_cutout_no_cull").isEmpty());
            assertTrue(idle.vertices("stagebox_light_beam").isEmpty());

            // A range of 32 reaches well past the ceiling eleven blocks up, so it has to be the
            // stone, not the range, that ends the beams.
            speaker.setStageLightsBeamRangeForConnectedNetwork(StageLightType.DISCO_BALL, 32);
            speaker.setStageLightsActiveForConnectedNetwork(StageLightType.DISCO_BALL, true);
            world.tick(1);
            MultiBufferSource.BufferSource lit = world.mc.renderFrame(0.5F);
            // Switching on only adds beams; the housing draws the same number of cutout vertices
            // as it does when idle.
            assertEquals(idle.vertices("entity_cutout_no_cull").size(), lit.vertices("entity_cutout_no_cull").size());
            List<MultiBufferSource.Vertex> beams = lit.vertices("stagebox_light_beam");
            assertEquals(10 * 3 * 4, beams.size());
            double cameraY = world.mc.f_91075_.m_20182_().f_82480_;
            double startY = LIGHT.m_123342_() + 0.74;
            // 10 × 3 × 4 = 120 vertices. Each must be either within 0.001 of the ball's start
            // height, 64 + 0.74 = 64.74, or in (74.95, 75], at the underside of the stone.
            for (MultiBufferSource.Vertex v : beams) {
                double y = v.y() + cameraY;
                assertTrue(Math.abs(y - startY) < 0.001 || (y > ceiling - 0.05 && y <= ceiling), "beam vertex neither at the ball nor on the ceiling: y=" + y);
            }
        }
    }

    /** The laser beam leaves along the direction its swinging head points, frame after frame. */
    @Test
    void laserBeamFollowsItsHead() {
        try (TestWorld world = new TestWorld()) {
            wiredLight(world, StageBox.STAGE_LASER_LIGHT_ITEM.get()).setStageLightsActiveForConnectedNetwork(StageLightType.LASER, true);
            for (int frame = 0; frame < 3; frame++) {
                world.tick(40);
                MultiBufferSource.BufferSource lit = world.mc.renderFrame(0.5F);
                // The lens is taken as the first cutout vertex in that colour, and its normal
                // gives the direction the head points in that frame.
                MultiBufferSource.Vertex lens = lit.vertices("entity_cutout_no_cull").stream()
                        .filter(v -> v.red() == 0x32 && v.green() == 0xF6 && v.blue() == 0xFF).findFirst().orElseThrow();
                List<MultiBufferSource.Vertex> beam = lit.vertices("stagebox_light_beam");
                // The first two beam vertices are averaged as the start and the next two as the
                // far end, so the beam must emit its start pair first.
                Vector3f start = mid(beam.get(0), beam.get(1));
                Vector3f direction = mid(beam.get(2), beam.get(3)).sub(start).normalize();
                float dot = direction.dot(new Vector3f(lens.normalX(), lens.normalY(), lens.normalZ()).normalize());
                // 0.99995 allows about 0.57 degrees between the beam and the lens normal, since
                // acos(0.99995) is about 0.01 radians.
                assertTrue(dot > 0.99995F, "beam off the head's axis by " + Math.toDegrees(Math.acos(Math.min(1.0F, dot))) + " degrees");
            }
        }
    }

    private static StageBoxSpeakerBlockEntity wiredLight(TestWorld world, Item light) {
        world.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, Direction.UP);
        // The wire sits one block north of the speaker and directly south of the light, so the
        // three form one chain.
        world.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), SPEAKER.m_121945_(Direction.NORTH), Direction.UP);
        world.place(light, LIGHT, Direction.UP);
        return (StageBoxSpeakerBlockEntity) world.server().m_7702_(SPEAKER);
    }

    private static Vector3f mid(MultiBufferSource.Vertex a, MultiBufferSource.Vertex b) {
        return new Vector3f(a.x() + b.x(), a.y() + b.y(), a.z() + b.z()).mul(0.5F);
    }
}

/*
 * Draws the moving parts of the speaker on top of its block model: two pumping cones and, while
 * ACTIVE is set, an LED glow strip and rings spreading out from each cone. m_6922_ derives all
 * motion from the level time plus partialTick and from the block entity's volume, rotates one pose
 * to the block's FACING, and passes that pose to the helpers. The cones are cuboids built through
 * renderBox, putQuad and putVertex, while the glow and rings write their own quads with a fixed
 * light value and per-vertex alpha. The sprites and both RenderTypes share one atlas.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class StageBoxSpeakerBlockEntityRenderer implements BlockEntityRenderer<StageBoxSpeakerBlockEntity> {

    /**
     * ACTIVE_FRONT_TEXTURE feeds the LED strip, MEMBRANE_TEXTURE and CORE_TEXTURE feed the cone
     * boxes, and WAVE_TEXTURE feeds the rings; each one is resolved through getSprite on every
     * frame rather than cached.
     */
    private static final ResourceLocation ACTIVE_FRONT_TEXTURE =
        new ResourceLocation("stagebox", "block/stagebox_speaker");
    private static final ResourceLocation MEMBRANE_TEXTURE =
        new ResourceLocation("stagebox", "block/stagebox_speaker_cone");
    private static final ResourceLocation CORE_TEXTURE =
        new ResourceLocation("minecraft", "block/black_concrete");
    private static final ResourceLocation WAVE_TEXTURE =
        new ResourceLocation("minecraft", "block/white_concrete");
    /**
     * Number of quads around each ring. Each quad spans 360 / 20 = 18 degrees, so a higher value
     * gives a smoother ellipse at the cost of more vertices per ring.
     */
    private static final int WAVE_SEGMENTS = 20;

    /**
     * The context is ignored because the renderer keeps no per-instance state and every helper is
     * static.
     */
    public StageBoxSpeakerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(StageBoxSpeakerBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Level level = blockEntity.m_58904_();
        // Without a level there is no time to animate against, so nothing is drawn.
        if (level == null) {
            return;
        }

        BlockState state = blockEntity.m_58900_();
        // The state must belong to StageBoxSpeakerBlock before its ACTIVE and FACING properties
        // are read below.
        if (!(state.m_60734_() instanceof StageBoxSpeakerBlock)) {
            return;
        }

        boolean active = state.m_61143_(StageBoxSpeakerBlock.ACTIVE);
        // Above 80 percent the speaker enters hard mode: volumeFactor is pinned at 1.75 instead of
        // coming from the m_14179_ blend of getVolumeScale with 0.7 and 1.2, and the glow and
        // rings switch to their stronger settings. For example, 81 is hard mode and 80 is not.
        boolean hardMode = blockEntity.getVolumePercent() > 80;
        float volumeFactor = hardMode ? 1.75F : Mth.m_14179_(blockEntity.getVolumeScale(), 0.7F, 1.2F);
        // time counts game ticks, and partialTick fills the gap between them so that the motion
        // stays smooth between ticks.
        float time = level.m_46467_() + partialTick;
        // The rate is 0.42 while active and 0.08 while idle, so an idle speaker still drifts
        // slowly.
        float wave = Mth.m_14031_(time * (active ? 0.42F : 0.08F));
        // Active offsets scale with volumeFactor, while idle offsets stay tiny. Example: active,
        // wave 0 and hard mode give membraneOffset 0.022 × 1.75 = 0.0385 and coreOffset 0.014 ×
        // 1.75 = 0.0245.
        float membraneOffset = active ? (0.022F + wave * 0.030F) * volumeFactor : 0.003F + wave * 0.004F;
        float coreOffset = active ? (0.014F + wave * 0.042F) * volumeFactor : 0.001F + wave * 0.003F;

        TextureAtlasSprite membraneSprite = getSprite(MEMBRANE_TEXTURE);
        TextureAtlasSprite coreSprite = getSprite(CORE_TEXTURE);
        // Both cones share this one consumer; the second RenderType buffer is requested only when
        // the speaker is active.
        VertexConsumer blockConsumer = bufferSource.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));

        // Everything up to the matching m_85849_ call at the end is drawn in this pose, and the
        // early returns above come before it, so no path leaves it unbalanced.
        poseStack.m_85836_();
        // Translating by half a block, rotating by the FACING angle and translating back turns the
        // model about the pivot x = 0.5, z = 0.5 rather than about the block's corner.
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-StageBoxSpeakerBlock.getYRotation(state.m_61143_(StageBoxSpeakerBlock.FACING))));
        poseStack.m_85837_(-0.5D, 0.0D, -0.5D);

        // The cones sit at x = 0.5 and x = 1.5 at height 0.735, so the drawn model spans two
        // blocks along x from the block entity's origin.
        renderMembrane(blockConsumer, poseStack, membraneSprite, coreSprite, packedLight, packedOverlay, 0.5F, 0.735F, membraneOffset, coreOffset);
        renderMembrane(blockConsumer, poseStack, membraneSprite, coreSprite, packedLight, packedOverlay, 1.5F, 0.735F, membraneOffset, coreOffset);

        if (active) {
            TextureAtlasSprite ledSprite = getSprite(ACTIVE_FRONT_TEXTURE);
            TextureAtlasSprite waveSprite = getSprite(WAVE_TEXTURE);
            // The glow and rings carry alpha, so they go through a second RenderType that is built
            // on the same atlas.
            VertexConsumer translucentConsumer = bufferSource.m_6299_(RenderType.m_110473_(InventoryMenu.f_39692_));
            renderLedGlow(translucentConsumer, poseStack, ledSprite, packedOverlay, hardMode);
            renderSoundWaves(translucentConsumer, poseStack, waveSprite, packedOverlay, time, blockEntity.getVolumeScale(), hardMode);
        }

        poseStack.m_85849_();
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    private static void renderMembrane(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite membraneSprite,
                                       TextureAtlasSprite coreSprite, int packedLight, int packedOverlay,
                                       float centerX, float centerY, float membraneOffset, float coreOffset) {
        // Each cone is two boxes on the negative-z side: a 0.42-wide membrane and a 0.236-wide
        // core. The back face moves by only part of the offset (35% for the membrane, 25% for the
        // core) while the front face moves by all of it, so a box grows deeper as it pushes out.
        // Example with membraneOffset 0.0385: z runs from -0.060 + 0.0135 = -0.0465 to -0.035 +
        // 0.0385 = 0.0035.
        float halfSize = 0.21F;
        float coreHalfSize = 0.118F;
        float frontZ = -0.035F;

        renderBox(
            consumer, poseStack, membraneSprite, packedLight, packedOverlay,
            centerX - halfSize, centerY - halfSize, frontZ - 0.025F + membraneOffset * 0.35F,
            centerX + halfSize, centerY + halfSize, frontZ + membraneOffset
        );

        renderBox(
            consumer, poseStack, coreSprite, packedLight, packedOverlay,
            centerX - coreHalfSize, centerY - coreHalfSize, frontZ - 0.040F + coreOffset * 0.25F,
            centerX + coreHalfSize, centerY + coreHalfSize, frontZ + coreOffset
        );
    }

    private static void renderLedGlow(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite,
                                      int packedOverlay, boolean hardMode) {
        // One flat quad at z = -0.045 covers the top strip, spanning x 0.125 to 1.875 and y 1.75
        // to 2.0; hard mode raises its alpha from 210 to 235.
        float sideMin = 0.125F;
        float sideMax = 1.875F;
        float topMin = 1.75F;
        float topMax = 2.0F;
        float planeZ = -0.045F;
        int alpha = hardMode ? 235 : 210;

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f pose4f = pose.m_252922_();
        Matrix3f normal3f = pose.m_252943_();

        // The sprite is sampled at 1 and 15 across and at 0 and 4 down, so only that band of
        // ACTIVE_FRONT_TEXTURE is shown. Because u0 pairs with sideMax, the band runs from high x
        // to low x.
        float u0 = sprite.m_118367_(1.0D);
        float u1 = sprite.m_118367_(15.0D);
        float v0 = sprite.m_118393_(0.0D);
        float v1 = sprite.m_118393_(4.0D);

        putGlowVertex(consumer, pose4f, normal3f, packedOverlay, sideMax, topMin, planeZ, u0, v1, alpha);
        putGlowVertex(consumer, pose4f, normal3f, packedOverlay, sideMin, topMin, planeZ, u1, v1, alpha);
        putGlowVertex(consumer, pose4f, normal3f, packedOverlay, sideMin, topMax, planeZ, u1, v0, alpha);
        putGlowVertex(consumer, pose4f, normal3f, packedOverlay, sideMax, topMax, planeZ, u0, v0, alpha);
    }

    private static void renderSoundWaves(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite,
                                         int packedOverlay, float time, float volumeScale, boolean hardMode) {
        float strength = Mth.m_14036_(volumeScale, 0.35F, 1.0F);
        int waveCount = hardMode ? 4 : 3;
        float frequency = hardMode ? 0.070F : 0.064F;

        for (int index = 0; index < waveCount; index++) {
            // The rings are spread evenly over one cycle by index / waveCount, and phase wraps at
            // 1, so each ring grows out, fades and then restarts. Example: time 100 in hard mode,
            // index 1 of 4, gives 100 × 0.070 + 0.25 = 7.25, so phase is 0.25.
            float phase = ((time * frequency) + index / (float) waveCount) % 1.0F;
            float alphaFactor = 1.0F - phase;
            // Alpha falls linearly as the ring ages. Continuing the example with strength 1: 0.75
            // × 128 = 96, which then goes into m_14045_ with the bounds 0 and 140.
            int alpha = Mth.m_14045_((int) (alphaFactor * strength * (hardMode ? 128.0F : 96.0F)), 0, 140);
            // Rings with alpha below 8 are skipped entirely instead of being drawn nearly
            // invisible.
            if (alpha < 8) {
                continue;
            }

            // Radius, thickness and distance from the face all grow with phase, and radiusY is 82%
            // of radiusX, which flattens the ring into an ellipse. At phase 0.25 in hard mode:
            // radiusX 0.305, radiusY 0.2501, thickness 0.014, planeZ -0.27.
            float radiusX = 0.18F + phase * (hardMode ? 0.50F : 0.42F);
            float radiusY = radiusX * 0.82F;
            float thickness = 0.010F + phase * 0.016F;
            float planeZ = -0.090F - phase * (hardMode ? 0.72F : 0.58F);

            // Both cones get a ring with the same phase, so they pulse in step.
            renderWaveRing(consumer, poseStack, sprite, packedOverlay, 0.5F, 0.735F, planeZ, radiusX, radiusY, thickness, alpha);
            renderWaveRing(consumer, poseStack, sprite, packedOverlay, 1.5F, 0.735F, planeZ, radiusX, radiusY, thickness, alpha);
        }
    }

    private static void renderWaveRing(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite,
                                       int packedOverlay, float centerX, float centerY, float planeZ,
                                       float radiusX, float radiusY, float thickness, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f pose4f = pose.m_252922_();
        Matrix3f normal3f = pose.m_252943_();

        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();
        // The inner radii never drop below 0.01, so a thickness larger than the radius cannot push
        // the inner edge past the centre. Example: 0.305 - 0.014 = 0.291.
        float innerRadiusX = Math.max(0.01F, radiusX - thickness);
        float innerRadiusY = Math.max(0.01F, radiusY - thickness);

        // Each segment is one quad running from the outer ellipse at angle1 and angle0 to the
        // inner ellipse at angle0 and angle1, and the same four sprite coordinates are reused for
        // every segment.
        for (int segment = 0; segment < WAVE_SEGMENTS; segment++) {
            float angle0 = (float) (Math.PI * 2.0D * segment / WAVE_SEGMENTS);
            float angle1 = (float) (Math.PI * 2.0D * (segment + 1) / WAVE_SEGMENTS);

            float sin0 = Mth.m_14031_(angle0);
            float cos0 = Mth.m_14089_(angle0);
            float sin1 = Mth.m_14031_(angle1);
            float cos1 = Mth.m_14089_(angle1);

            putWaveVertex(consumer, pose4f, normal3f, packedOverlay, centerX + cos1 * radiusX, centerY + sin1 * radiusY, planeZ, u0, v0, alpha);
            putWaveVertex(consumer, pose4f, normal3f, packedOverlay, centerX + cos0 * radiusX, centerY + sin0 * radiusY, planeZ, u1, v0, alpha);
            putWaveVertex(consumer, pose4f, normal3f, packedOverlay, centerX + cos0 * innerRadiusX, centerY + sin0 * innerRadiusY, planeZ, u1, v1, alpha);
            putWaveVertex(consumer, pose4f, normal3f, packedOverlay, centerX + cos1 * innerRadiusX, centerY + sin1 * innerRadiusY, planeZ, u0, v1, alpha);
        }
    }

    /**
     * Draws six faces, each with its own outward normal and the same four sprite coordinates. The
     * putQuad calls pass v1 in the v0 slot, so the first two vertices of each face take v1.
     */
    private static void renderBox(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite,
                                  int packedLight, int packedOverlay,
                                  float minX, float minY, float minZ,
                                  float maxX, float maxY, float maxZ) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f pose4f = pose.m_252922_();
        Matrix3f normal3f = pose.m_252943_();

        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();

        putQuad(consumer, pose4f, normal3f, packedLight, packedOverlay,
            maxX, minY, minZ,
            minX, minY, minZ,
            minX, maxY, minZ,
            maxX, maxY, minZ,
            u0, v1, u1, v0, 0.0F, 0.0F, -1.0F);

        putQuad(consumer, pose4f, normal3f, packedLight, packedOverlay,
            minX, minY, maxZ,
            maxX, minY, maxZ,
            maxX, maxY, maxZ,
            minX, maxY, maxZ,
            u0, v1, u1, v0, 0.0F, 0.0F, 1.0F);

        putQuad(consumer, pose4f, normal3f, packedLight, packedOverlay,
            minX, minY, minZ,
            minX, minY, maxZ,
            minX, maxY, maxZ,
            minX, maxY, minZ,
            u0, v1, u1, v0, -1.0F, 0.0F, 0.0F);

        putQuad(consumer, pose4f, normal3f, packedLight, packedOverlay,
            maxX, minY, maxZ,
            maxX, minY, minZ,
            maxX, maxY, minZ,
            maxX, maxY, maxZ,
            u0, v1, u1, v0, 1.0F, 0.0F, 0.0F);

        putQuad(consumer, pose4f, normal3f, packedLight, packedOverlay,
            minX, maxY, maxZ,
            maxX, maxY, maxZ,
            maxX, maxY, minZ,
            minX, maxY, minZ,
            u0, v1, u1, v0, 0.0F, 1.0F, 0.0F);

        putQuad(consumer, pose4f, normal3f, packedLight, packedOverlay,
            minX, minY, minZ,
            maxX, minY, minZ,
            maxX, minY, maxZ,
            minX, minY, maxZ,
            u0, v1, u1, v0, 0.0F, -1.0F, 0.0F);
    }

    /**
     * Emits the four vertices in the order given, with UV corners (u0,v0), (u1,v0), (u1,v1) and
     * (u0,v1) and one normal shared by the face.
     */
    private static void putQuad(VertexConsumer consumer, Matrix4f pose4f, Matrix3f normal3f, int packedLight, int packedOverlay,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float x3, float y3, float z3,
                                float x4, float y4, float z4,
                                float u0, float v0, float u1, float v1,
                                float normalX, float normalY, float normalZ) {
        putVertex(consumer, pose4f, normal3f, packedLight, packedOverlay, x1, y1, z1, u0, v0, normalX, normalY, normalZ);
        putVertex(consumer, pose4f, normal3f, packedLight, packedOverlay, x2, y2, z2, u1, v0, normalX, normalY, normalZ);
        putVertex(consumer, pose4f, normal3f, packedLight, packedOverlay, x3, y3, z3, u1, v1, normalX, normalY, normalZ);
        putVertex(consumer, pose4f, normal3f, packedLight, packedOverlay, x4, y4, z4, u0, v1, normalX, normalY, normalZ);
    }

    private static void putVertex(VertexConsumer consumer, Matrix4f pose4f, Matrix3f normal3f, int packedLight, int packedOverlay,
                                  float x, float y, float z, float u, float v,
                                  float normalX, float normalY, float normalZ) {
        // Solid vertices are opaque white, so the sprite's own colours show, and they take the
        // packedLight passed to the renderer.
        consumer.m_252986_(pose4f, x, y, z)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u, v)
            .m_86008_(packedOverlay)
            .m_85969_(packedLight)
            .m_252939_(normal3f, normalX, normalY, normalZ)
            .m_5752_();
    }

    private static void putGlowVertex(VertexConsumer consumer, Matrix4f pose4f, Matrix3f normal3f, int packedOverlay,
                                      float x, float y, float z, float u, float v, int alpha) {
        // Uses the constant 15728880 instead of a packedLight argument, so the glow does not
        // follow the light passed to the renderer; the normal is fixed at -z.
        consumer.m_252986_(pose4f, x, y, z)
            .m_6122_(255, 255, 255, alpha)
            .m_7421_(u, v)
            .m_86008_(packedOverlay)
            .m_85969_(15728880)
            .m_252939_(normal3f, 0.0F, 0.0F, -1.0F)
            .m_5752_();
    }

    private static void putWaveVertex(VertexConsumer consumer, Matrix4f pose4f, Matrix3f normal3f, int packedOverlay,
                                      float x, float y, float z, float u, float v, int alpha) {
        // Uses the same fixed light and -z normal as putGlowVertex, but tints each vertex 145,
        // 220, 255 over WAVE_TEXTURE.
        consumer.m_252986_(pose4f, x, y, z)
            .m_6122_(145, 220, 255, alpha)
            .m_7421_(u, v)
            .m_86008_(packedOverlay)
            .m_85969_(15728880)
            .m_252939_(normal3f, 0.0F, 0.0F, -1.0F)
            .m_5752_();
    }

    private static TextureAtlasSprite getSprite(ResourceLocation texture) {
        // Looks up sprites in the atlas named by InventoryMenu.f_39692_, the same location both
        // RenderTypes are built on, so the sprite coordinates match the texture being drawn.
        return Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(texture);
    }
}

/*
 * Draws a stage light block entity as coloured boxes on the block atlas and, when the light is on,
 * adds translucent beam quads. Each frame, the entry method reads the block state and the entity's
 * settings, bounds those settings, and applies the attachment and facing transform. It then draws
 * either the disco ball model or the moving head model, followed by the matching beams. Beam
 * endpoints are built in block-local space and converted to world space by localToWorld. There
 * they are marched through the level and stopped at blocking blocks, then mapped back by
 * interpolation so the quads are drawn in the transformed pose. Because of this,
 * applyStageLightTransform and localToWorld must describe the same rotation.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// 文件作用：使用简化几何渲染移动头部、迪斯科球和可调激光束。
public class StageLightBlockEntityRenderer implements BlockEntityRenderer<StageLightBlockEntity> {
    /**
     * Only the sprite's UV bounds are read; every box and beam takes its colour from vertex
     * colour, not from this texture.
     */
    private static final ResourceLocation BEAM_TEXTURE = new ResourceLocation("minecraft", "block/white_concrete");
    private static final ResourceLocation MODEL_TEXTURE = new ResourceLocation("minecraft", "block/white_concrete");
    /**
     * Returned as the view distance and squared for the player distance test, so both limits stay
     * at 320 blocks.
     */
    private static final double RENDER_DISTANCE = 320.0D;
    private static final double RENDER_DISTANCE_SQR = RENDER_DISTANCE * RENDER_DISTANCE;
    /**
     * clipLocalBeam takes about one world-space sample per RAY_STEP blocks of beam length before
     * refining the hit with bisection.
     */
    private static final float RAY_STEP = 1.0F;
    // 光束方向透明度修正：向上射出时衰减，向下射出时增强。
    private static final float MAX_UPWARD_ALPHA_REDUCTION = 0.18F;
    /**
     * Together with MAX_UPWARD_ALPHA_REDUCTION, this gives an alpha scale of 1.30 for a beam
     * pointing straight down in world space and 0.82 for one pointing straight up.
     */
    private static final float MAX_DOWNWARD_ALPHA_BOOST = 0.30F;
    /**
     * Indexed by beam number plus an offset that advances every 9 ticks, so the colours walk
     * around the disco beams over time.
     */
    private static final int[] DISCO_BEAM_COLORS = {
            0xFF4141, 0xFF9A32, 0xFFE35C, 0x58FF6E, 0x42D9FF, 0xB077FF, 0xFF4FA3, 0xFFFFFF
    };
    // 光束自定义渲染类型，使用方块图集纹理。
    private static final RenderType BEAM_RENDER_TYPE = StageLightBeamRenderState.create();

    public StageLightBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Model boxes are drawn with the block's packedLight, except for the full-bright lens and
     * mirror parts. Beams go to BEAM_RENDER_TYPE, and only when the light is active, bright and
     * near the player. An entity without a level draws nothing.
     */
    @Override
    public void m_6922_(StageLightBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The level is needed for the world time and later for block lookups along the beam, so
        // there is nothing to draw without it.
        Level level = blockEntity.m_58904_();
        if (level == null) {
            return;
        }
        // 动画时间由世界时间加上部分刻得出。
        float ageInTicks = level.m_46467_() + partialTick;
        BlockState state = blockEntity.m_58900_();
        // Falls back to NORTH facing and UP attachment when the state lacks these properties, so
        // the transform below always has a defined direction.
        Direction facing = state.m_61138_(StageLightBlock.FACING) ? state.m_61143_(StageLightBlock.FACING) : Direction.NORTH;
        Direction attachment = state.m_61138_(StageLightBlock.ATTACHMENT) ? state.m_61143_(StageLightBlock.ATTACHMENT) : Direction.UP;
        // Resolved once per frame, so the lens colour and the laser beam share the same animated
        // colour.
        int colorRgb = resolveColor(blockEntity.getColorRgb(), ageInTicks, blockEntity.getLightType());
        // Settings are bounded here so later arithmetic never sees out-of-range values. effectMode
        // 1 adds alpha flicker, and effectMode 2 widens beams and, for the disco ball, adds beams.
        int speed = Mth.m_14045_(blockEntity.getSpeedPercent(), StageLightBlockEntity.MIN_SPEED, StageLightBlockEntity.MAX_SPEED);
        int effectMode = Mth.m_14045_(blockEntity.getEffectMode(), 0, 2);
        int beamSize = Mth.m_14045_(blockEntity.getBeamSizePercent(), 0, 100);
        int beamRange = Mth.m_14045_(blockEntity.getBeamRangeBlocks(), StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS, StageLightBlockEntity.MAX_BEAM_RANGE_BLOCKS);

        TextureAtlasSprite modelSprite = getSprite(MODEL_TEXTURE);
        // The model uses a render type on the block atlas, separate from the beam buffer fetched
        // further down.
        VertexConsumer modelConsumer = bufferSource.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        poseStack.m_85836_();
        // The same transform is applied again inside renderLaser and renderDiscoBall, because the
        // model's copy is undone at m_85849_ below.
        applyStageLightTransform(poseStack, attachment, facing);
        // Every light type other than DISCO_BALL, including LASER, uses the moving head model and
        // its laser beam.
        if (blockEntity.getLightType() == StageLightType.DISCO_BALL) {
            renderDiscoModel(modelConsumer, poseStack, modelSprite, packedLight, packedOverlay, blockEntity.isActive(), ageInTicks, speed);
        } else {
            renderMovingHeadModel(modelConsumer, poseStack, modelSprite, packedLight, packedOverlay, blockEntity.isActive(), ageInTicks, speed, colorRgb);
        }
        poseStack.m_85849_();

        // The model is drawn even when the light is off; only the beams depend on the active flag,
        // brightness above zero and the distance check.
        int brightness = Mth.m_14045_(blockEntity.getBrightnessPercent(), 0, 100);
        if (!blockEntity.isActive() || brightness <= 0 || !isCameraNear(blockEntity)) {
            return;
        }
        TextureAtlasSprite sprite = getSprite(BEAM_TEXTURE);
        VertexConsumer consumer = bufferSource.m_6299_(BEAM_RENDER_TYPE);
        if (blockEntity.getLightType() == StageLightType.DISCO_BALL) {
            renderDiscoBall(blockEntity, consumer, poseStack, sprite, packedOverlay, attachment, facing, ageInTicks, colorRgb, speed, effectMode, brightness, beamSize, beamRange, blockEntity.isDiscoWideSpread());
        } else {
            renderLaser(blockEntity, consumer, poseStack, sprite, packedOverlay, attachment, facing, ageInTicks, colorRgb, speed, effectMode, brightness, beamSize, beamRange);
        }
    }

    /**
     * The integer view distance, 320.
     */
    @Override
    public int m_142163_() {
        return (int) RENDER_DISTANCE;
    }

    /**
     * Reports true only while the light is active, so inactive lights get the default handling for
     * this flag.
     */
    @Override
    public boolean m_5932_(StageLightBlockEntity blockEntity) {
        return blockEntity.isActive();
    }

    /**
     * Box coordinates are block-local and some reach past 0..1 (for example -0.10 to 1.10), so the
     * base overhangs its block. Fixed parts are drawn first; the head boxes follow under a nested
     * transform that turns with yaw and pitch.
     */
    private static void renderMovingHeadModel(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight, int packedOverlay, boolean active, float ageInTicks, int speed, int colorRgb) {
        // 底座/装饰件：固定金属、黑色结构和轮子；灯头额外用子级旋转变换。
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0B0D10, -0.10F, 0.00F, -0.04F, 1.10F, 0.08F, 1.04F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x303741, -0.04F, 0.08F, 0.02F, 1.04F, 0.14F, 0.98F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x20242A, 0.12F, 0.00F, 0.12F, 0.88F, 0.16F, 0.88F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111419, 0.18F, 0.16F, 0.18F, 0.82F, 0.28F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x55BEE8, 0.34F, 0.10F, -0.05F, 0.58F, 0.24F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0xD8DDE5, 0.70F, 0.11F, -0.05F, 0.82F, 0.23F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x08090B, 0.16F, 0.10F, -0.05F, 0.24F, 0.22F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, -0.08F, -0.04F, 0.06F, 0.10F, 0.03F, 0.22F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, 0.90F, -0.04F, 0.06F, 1.08F, 0.03F, 0.22F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, -0.08F, -0.04F, 0.78F, 0.10F, 0.03F, 0.94F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, 0.90F, -0.04F, 0.78F, 1.08F, 0.03F, 0.94F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x252B33, -0.02F, 0.24F, 0.20F, 0.18F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x252B33, 0.82F, 0.24F, 0.20F, 1.02F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x3B434D, 0.02F, 0.30F, 0.24F, 0.14F, 1.04F, 0.76F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x3B434D, 0.86F, 0.30F, 0.24F, 0.98F, 1.04F, 0.76F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x596370, 0.03F, 0.48F, 0.34F, 0.17F, 0.66F, 0.66F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x596370, 0.83F, 0.48F, 0.34F, 0.97F, 0.66F, 0.66F);

        // 平转轴自动转起来，俯仰轴低幅度扫动。
        float time = ageInTicks * (0.010F + speed * 0.00075F);
        // An inactive head rests at yaw 0 and pitch -12 instead of following the animation.
        float headYaw = active ? Mth.m_14031_(time) * 42.0F : 0.0F;
        float headPitch = active ? -16.0F + Mth.m_14031_(time * 0.73F) * 24.0F : -12.0F;
        poseStack.m_85836_();
        // Translating to (0.5, 0.68, 0.5), rotating, then translating back turns the head about
        // that pivot rather than the block corner.
        poseStack.m_85837_(0.5D, 0.68D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(headYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(headPitch));
        poseStack.m_85837_(-0.5D, -0.68D, -0.5D);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x101217, 0.22F, 0.38F, 0.18F, 0.78F, 1.02F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x343B45, 0.18F, 0.44F, 0.24F, 0.82F, 0.96F, 0.76F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0A0B0D, 0.24F, 0.50F, 0.12F, 0.76F, 0.90F, 0.24F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x14161B, 0.30F, 0.56F, 0.08F, 0.70F, 0.84F, 0.15F);
        // The lens uses the fixed light value 0x00F000F0 instead of packedLight, so its brightness
        // does not follow the surrounding light, and it takes the resolved beam colour.
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, colorRgb, 0.33F, 0.58F, 0.05F, 0.67F, 0.82F, 0.09F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xF2E9FF, 0.43F, 0.65F, 0.03F, 0.57F, 0.77F, 0.05F);
        poseStack.m_85849_();
    }

    /**
     * Draws the static frame first, then the mirror blocks inside a nested transform spun about
     * the vertical axis through (0.5, 0.72, 0.5).
     */
    private static void renderDiscoModel(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight, int packedOverlay, boolean active, float ageInTicks, int speed) {
        // 在底座上挂球，静态结构清楚后再渲染旋转的彩色镜面块。
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0B0D10, -0.08F, 0.00F, -0.06F, 1.08F, 0.08F, 1.06F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x2E3640, -0.02F, 0.08F, 0.00F, 1.02F, 0.15F, 1.00F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x49545F, 0.18F, 0.15F, 0.18F, 0.82F, 0.20F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x20242A, 0.12F, 0.00F, 0.12F, 0.88F, 0.16F, 0.88F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111419, 0.18F, 0.16F, 0.18F, 0.82F, 0.30F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0B0D10, 0.42F, 0.30F, 0.42F, 0.58F, 0.52F, 0.58F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0xB82222, 0.26F, 0.10F, -0.05F, 0.38F, 0.24F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x32F6FF, 0.50F, 0.12F, -0.05F, 0.58F, 0.20F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x62FF9A, 0.62F, 0.12F, -0.05F, 0.70F, 0.20F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0xB077FF, 0.74F, 0.12F, -0.05F, 0.82F, 0.20F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x2A3038, -0.04F, 0.24F, 0.26F, 0.14F, 0.96F, 0.74F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x2A3038, 0.86F, 0.24F, 0.26F, 1.04F, 0.96F, 0.74F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x48525C, 0.00F, 0.38F, 0.32F, 0.12F, 0.84F, 0.68F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x48525C, 0.88F, 0.38F, 0.32F, 1.00F, 0.84F, 0.68F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x3B444D, 0.14F, 0.66F, 0.40F, 0.86F, 0.82F, 0.60F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x6A7480, 0.24F, 0.78F, 0.44F, 0.76F, 0.92F, 0.56F);

        // 球体使用紧凑的彩色旋转块，而不是完美球体。
        float spin = active ? ageInTicks * (0.012F + speed * 0.00115F) : 0.0F;
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.72D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252961_(spin));
        poseStack.m_85837_(-0.5D, -0.72D, -0.5D);
        // Every mirror block uses the fixed light value 0x00F000F0, so the ball does not darken
        // with its surroundings.
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFF4141, 0.08F, 0.42F, 0.28F, 0.22F, 1.03F, 0.72F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFF9A32, 0.20F, 0.34F, 0.20F, 0.36F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFFE35C, 0.34F, 0.28F, 0.14F, 0.50F, 1.20F, 0.86F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0x58FF6E, 0.50F, 0.28F, 0.14F, 0.66F, 1.20F, 0.86F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0x42D9FF, 0.64F, 0.34F, 0.20F, 0.80F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xB077FF, 0.78F, 0.42F, 0.28F, 0.92F, 1.03F, 0.72F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFF4FA3, 0.18F, 0.86F, 0.28F, 0.82F, 1.28F, 0.72F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0x32F6FF, 0.18F, 0.30F, 0.28F, 0.82F, 0.52F, 0.72F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFFFFFF, 0.24F, 0.66F, 0.15F, 0.34F, 0.80F, 0.20F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFFFFFF, 0.56F, 0.95F, 0.15F, 0.68F, 1.08F, 0.20F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFFFFFF, 0.74F, 0.58F, 0.26F, 0.86F, 0.72F, 0.32F);
        renderBox(consumer, poseStack, sprite, 0x00F000F0, packedOverlay, 0xFFFFFF, 0.42F, 0.36F, 0.10F, 0.52F, 0.48F, 0.16F);
        poseStack.m_85849_();
    }

    private static void renderLaser(StageLightBlockEntity blockEntity, VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, Direction attachment, Direction facing, float ageInTicks, int colorRgb, int speed, int effectMode, int brightness, int beamSize, int beamRange) {
        // Brightness and beam size are turned into 0..1 factors from the 0..100 settings bounded
        // by the caller.
        float brightnessScale = brightness / 100.0F;
        float beamScale = beamSize / 100.0F;

        // 使用与模型灯头相近的旋转公式，使光束跟随灯头摆动。
        float time = ageInTicks * (0.010F + speed * 0.00075F);
        float headYaw = Mth.m_14031_(time) * 42.0F;
        float headPitch = -16.0F + Mth.m_14031_(time * 0.73F) * 24.0F;

        // 阶梯式叠加：外圈更软更大、内芯更亮更细。
        // 闪烁效果让整体透明度随时间起伏。
        int alpha = scaledAlpha(
            effectMode == 1 ? 82 + (int) ((Mth.m_14031_(time * 4.0F) + 1.0F) * 42.0F) : 135,
            brightnessScale);
        // These are half-widths for renderLaserBeam. At beam size 0, main is 0.055 and soft is
        // 0.055 × 2.65 ≈ 0.146. At beam size 100, main is 0.695 and soft is 0.695 × 4.05 ≈ 2.81.
        // Mode 2 multiplies both by 1.18.
        float mainWidth = 0.055F + beamScale * 0.64F;
        float softWidth = mainWidth * (2.65F + beamScale * 1.40F);
        if (effectMode == 2) {
            mainWidth *= 1.18F;
            softWidth *= 1.18F;
        }
        // The start point sits at the head's pivot height just behind the lens face, in the same
        // local space as the model.
        Vec3 start = new Vec3(0.5D, 0.70D, 0.18D);

        poseStack.m_85836_();
        applyStageLightTransform(poseStack, attachment, facing);
        // The soft outer layer gets a quarter of the core alpha, so with alpha 135 it starts at
        // 33.
        renderMovingHeadBeamStack(blockEntity, consumer, poseStack, sprite, packedOverlay, attachment, facing, start, headYaw, headPitch, beamRange, softWidth, mainWidth, colorRgb, alpha / 4, alpha);
        poseStack.m_85849_();
    }

    private static void renderDiscoBall(StageLightBlockEntity blockEntity, VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, Direction attachment, Direction facing, float ageInTicks, int colorRgb, int speed, int effectMode, int brightness, int beamSize, int beamRange, boolean wideSpread) {
        float brightnessScale = brightness / 100.0F;
        float beamScale = beamSize / 100.0F;

        // 光束从球体中心附近向外发散，末端绘制光点。
        float time = ageInTicks * (0.008F + speed * 0.00062F);
        // With wide spread there are 18 beams in mode 2 and 14 otherwise; without it, 14 in mode 2
        // and 10 otherwise.
        int beamCount = wideSpread ? (effectMode == 2 ? 18 : 14) : (effectMode == 2 ? 14 : 10);
        // Mode 1 adds 40 times (m_14031_ + 1) to 88, giving 128 when m_14031_ returns 0; other
        // modes start from 144.
        int alpha = scaledAlpha(
            effectMode == 1 ? 88 + (int) ((Mth.m_14031_(time * 5.0F) + 1.0F) * 40.0F) : 144,
            brightnessScale);
        // At beam size 50, core is 0.035 + 0.13 = 0.165, soft is 0.165 × (2.80 + 0.85) ≈ 0.602,
        // and the dot radius is 0.18 + 0.36 = 0.54.
        float coreWidth = 0.035F + beamScale * 0.26F;
        float softWidth = coreWidth * (2.80F + beamScale * 1.70F);
        float dotRadius = 0.18F + beamScale * 0.72F;

        poseStack.m_85836_();
        applyStageLightTransform(poseStack, attachment, facing);
        for (int i = 0; i < beamCount; i++) {
            // ring cycles 0, 1/3, 2/3, 1 over each group of four beams and varies spread, height
            // and dot size between neighbours.
            float ring = (i % 4) / 3.0F;
            // Beams are spaced 2π/beamCount apart; with 10 beams that is about 0.628 radians. All
            // of them turn together at 1.75 × time, and each gets its own wobble term, up to 0.18
            // × m_14031_.
            float angle = time * 1.75F + i * (6.2831855F / beamCount) + Mth.m_14031_(time * 0.7F + i) * 0.18F;
            // The length is a fraction of beamRange. With range 20 and beam 3 in narrow mode: 20 ×
            // (0.42 + 0.075) = 9.9 blocks. In wide mode: 20 × (0.34 + 0.054) = 7.88.
            float distance = beamRange * (wideSpread
                    ? 0.34F + 0.018F * (i % 5)
                    : 0.42F + 0.025F * (i % 5));
            // spread is the horizontal radius of the end point around the block's centre line. In
            // narrow mode, a ring 1 beam ends 0.30 × distance out.
            float spread = distance * (wideSpread ? getWideDiscoHorizontalSpread(i, ring) : 0.08F + ring * 0.22F);
            float endX = 0.5F + Mth.m_14089_(angle) * spread;
            float endZ = 0.5F + Mth.m_14031_(angle) * spread;
            // In narrow mode every beam rises by 0.82 to 1.0 of its distance in local Y. In wide
            // mode the rise comes from getWideDiscoVerticalSpread, which can be negative.
            float endY = 0.78F + distance * (wideSpread ? getWideDiscoVerticalSpread(i) : 0.82F + ring * 0.18F);
            // The raw stored colour, not the resolved one, is passed so rainbow and cycle modes
            // can be recognised.
            int beamColor = resolveDiscoBeamColor(blockEntity.getColorRgb(), colorRgb, i, ageInTicks);
            renderClippedDiscoBeamStack(
                    blockEntity,
                    consumer,
                    poseStack,
                    sprite,
                    packedOverlay,
                    attachment,
                    facing,
                    0.5F,
                    0.74F,
                    0.5F,
                    endX,
                    endY,
                    endZ,
                    softWidth,
                    coreWidth,
                    dotRadius * (0.78F + ring * 0.28F),
                    beamColor,
                    alpha / 3,
                    alpha);
        }
        poseStack.m_85849_();
    }

    /**
     * Projects the head direction out to the full beamRange in local space and clips it against
     * the world. Both layers are drawn with one shared direction-based alpha scale, soft layer
     * first and core second.
     */
    private static void renderMovingHeadBeamStack(StageLightBlockEntity blockEntity, VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, Direction attachment, Direction facing, Vec3 start, float headYaw, float headPitch, int beamRange, float softWidth, float coreWidth, int colorRgb, int softAlpha, int coreAlpha) {
        Vec3 direction = rotateHeadDirection(headYaw, headPitch);
        Vec3 end = start.m_82549_(direction.m_82490_(beamRange));
        float[] clippedEnd = clipLocalBeam(blockEntity, attachment, facing, (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_, (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_);
        float alphaScale = getBeamDirectionAlphaScale(blockEntity, attachment, facing, (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_, clippedEnd[0], clippedEnd[1], clippedEnd[2]);
        renderLaserBeam(consumer, poseStack, sprite, packedOverlay, (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_, clippedEnd[0], clippedEnd[1], clippedEnd[2], softWidth, colorRgb, Math.round(softAlpha * alphaScale));
        renderLaserBeam(consumer, poseStack, sprite, packedOverlay, (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_, clippedEnd[0], clippedEnd[1], clippedEnd[2], coreWidth, colorRgb, Math.round(coreAlpha * alphaScale));
    }

    /**
     * Yaw 0 and pitch 0 give (0, 0, -1), pointing out through the lens side. Yaw 90 gives (-1, 0,
     * 0). A pitch of -16 gives a Y component of about -0.276.
     */
    private static Vec3 rotateHeadDirection(float yawDegrees, float pitchDegrees) {
        double yaw = yawDegrees * 0.017453292F;
        double pitch = pitchDegrees * 0.017453292F;
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = Math.sin(pitch);
        double z = -Math.cos(yaw) * Math.cos(pitch);
        return new Vec3(x, y, z).m_82541_();
    }

    /**
     * The dot is placed at the clipped end, so it lands where the beam was stopped. It shares the
     * core's direction-scaled alpha, which renderDiscoDot halves again.
     */
    private static void renderClippedDiscoBeamStack(StageLightBlockEntity blockEntity, VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, Direction attachment, Direction facing, float startX, float startY, float startZ, float endX, float endY, float endZ, float softWidth, float coreWidth, float dotRadius, int colorRgb, int softAlpha, int coreAlpha) {
        float[] clippedEnd = clipLocalBeam(blockEntity, attachment, facing, startX, startY, startZ, endX, endY, endZ);
        float alphaScale = getBeamDirectionAlphaScale(blockEntity, attachment, facing, startX, startY, startZ, clippedEnd[0], clippedEnd[1], clippedEnd[2]);
        int boostedCoreAlpha = Math.round(coreAlpha * alphaScale);
        renderDiscoBeam(consumer, poseStack, sprite, packedOverlay, startX, startY, startZ,
                clippedEnd[0], clippedEnd[1], clippedEnd[2], softWidth, colorRgb, Math.round(softAlpha * alphaScale));
        renderDiscoBeam(consumer, poseStack, sprite, packedOverlay, startX, startY, startZ,
                clippedEnd[0], clippedEnd[1], clippedEnd[2], coreWidth, colorRgb, boostedCoreAlpha);
        renderDiscoDot(consumer, poseStack, sprite, packedOverlay, clippedEnd[0], clippedEnd[1], clippedEnd[2], dotRadius, colorRgb, boostedCoreAlpha);
    }

    /**
     * Measured from world-space endpoints, so a ceiling-mounted light is judged by where its beam
     * really points. A beam 45° downward has vertical -0.707 and a scale of about 1.21. Any final
     * alpha above 165 is still capped in putBeamVertex.
     */
    private static float getBeamDirectionAlphaScale(StageLightBlockEntity blockEntity, Direction attachment, Direction facing,
                                                    float startX, float startY, float startZ,
                                                    float endX, float endY, float endZ) {
        Vec3 startWorld = localToWorld(blockEntity.m_58899_(), attachment, facing, startX, startY, startZ);
        Vec3 endWorld = localToWorld(blockEntity.m_58899_(), attachment, facing, endX, endY, endZ);
        Vec3 delta = endWorld.m_82546_(startWorld);
        double length = delta.m_82553_();
        // A zero-length beam has no direction, so it keeps its alpha unchanged.
        if (length <= 0.0001D) {
            return 1.0F;
        }
        float vertical = (float) (delta.f_82480_ / length);
        float upward = Mth.m_14036_(vertical, 0.0F, 1.0F);
        float downward = Mth.m_14036_(-vertical, 0.0F, 1.0F);
        return 1.0F + downward * MAX_DOWNWARD_ALPHA_BOOST - upward * MAX_UPWARD_ALPHA_REDUCTION;
    }

    /**
     * 宽幅迪斯科扫描中各光束的水平散布系数。
     * 按光束序号分五组，使光束分布得更散，而不是一个均匀扇面。
     */
    private static float getWideDiscoHorizontalSpread(int beamIndex, float ring) {
        // Groups 1 and 2 share one factor. For beam 13, 13 % 5 is 3 and ring is 1/3, so the factor
        // is 0.58 + 0.053 ≈ 0.633.
        return switch (beamIndex % 5) {
            case 0 -> 0.14F + ring * 0.18F;
            case 1, 2 -> 0.44F + ring * 0.22F;
            case 3 -> 0.58F + ring * 0.16F;
            default -> 0.30F + ring * 0.26F;
        };
    }

    /**
     * Only group 3 is negative. With wide spread, beams 3, 8 and 13 end below the start height in
     * local space; at distance 7 the end is at 0.78 - 1.4 = -0.62.
     */
    private static float getWideDiscoVerticalSpread(int beamIndex) {
        return switch (beamIndex % 5) {
            case 0 -> 0.92F;
            case 1 -> 0.34F;
            case 2 -> 0.08F;
            case 3 -> -0.20F;
            default -> 0.58F;
        };
    }

    /**
     * Returns the end point in local space. Sampling happens along the world-space segment, which
     * localToWorld produces by rotation and translation only. A distance fraction in world space
     * is therefore the same fraction of the local segment, which is what interpolateLocal relies
     * on. A null level or a near-zero length leaves the end unclipped.
     */
    private static float[] clipLocalBeam(StageLightBlockEntity blockEntity, Direction attachment, Direction facing,
                                         float startX, float startY, float startZ,
                                         float endX, float endY, float endZ) {
        Level level = blockEntity.m_58904_();
        if (level == null) {
            return new float[] {endX, endY, endZ};
        }
        Vec3 startWorld = localToWorld(blockEntity.m_58899_(), attachment, facing, startX, startY, startZ);
        Vec3 endWorld = localToWorld(blockEntity.m_58899_(), attachment, facing, endX, endY, endZ);
        Vec3 delta = endWorld.m_82546_(startWorld);
        double length = delta.m_82553_();
        if (length <= 0.0001D) {
            return new float[] {endX, endY, endZ};
        }
        Vec3 step = delta.m_82490_(1.0D / length);
        int steps = Mth.m_14165_(length / RAY_STEP);
        BlockPos sourcePos = blockEntity.m_58899_();

        // Sample i lies i blocks from the start. The last sample can fall slightly past the end,
        // which is why the blocked ratio passed on is capped at 1.
        for (int i = 1; i <= steps; i++) {
            Vec3 sample = startWorld.m_82549_(step.m_82490_(i));
            BlockPos samplePos = BlockPos.m_274446_(sample);
            // The light's own block is skipped, otherwise every beam would stop at its source.
            if (samplePos.equals(sourcePos)) {
                continue;
            }
            if (!level.m_46805_(samplePos)) {
                // When level.m_46805_ is false for a sample, the beam ends at the previous
                // sample's distance without bisection.
                return interpolateLocal(startX, startY, startZ, endX, endY, endZ, Math.max(0.0D, (i - 1) / length));
            }
            BlockState sampleState = level.m_8055_(samplePos);
            // Any other StageLightBlock stops the beam, even one blocksBeam would let through.
            if (sampleState.m_60734_() instanceof StageLightBlock || blocksBeam(level, samplePos, sampleState)) {
                // The hit lies between the last clear sample and this one; those two fractions
                // bracket the bisection.
                return clipToBeamStop(level, sourcePos, startWorld, endWorld, startX, startY, startZ, endX, endY, endZ, Math.max(0.0D, (i - 1) / length), Math.min(1.0D, i / length));
            }
        }
        return new float[] {endX, endY, endZ};
    }

    private static float[] clipToBeamStop(Level level, BlockPos sourcePos, Vec3 startWorld, Vec3 endWorld,
                                          float startX, float startY, float startZ,
                                          float endX, float endY, float endZ,
                                          double clearRatio, double blockedRatio) {
        // 粗射线确定第一段受阻区间；二分法把结束点收敛到地面、墙面或灯架表面。
        double low = clearRatio;
        double high = blockedRatio;
        // Six halvings shrink the bracket to 1/64 of its start. On a 20-block beam the one-block
        // bracket of 0.05 narrows to about 0.0008, roughly 1.6 cm.
        for (int i = 0; i < 6; i++) {
            double mid = (low + high) * 0.5D;
            Vec3 sample = startWorld.m_165921_(endWorld, mid);
            if (isBeamStoppedAt(level, sourcePos, sample)) {
                high = mid;
            } else {
                low = mid;
            }
        }
        // low is always a point found clear. Backing off a further 0.001 of the beam keeps the end
        // just on the open side of the surface.
        return interpolateLocal(startX, startY, startZ, endX, endY, endZ, Math.max(0.0D, low - 0.001D));
    }

    /**
     * Uses the same stopping rules as the coarse loop in clipLocalBeam: the source block never
     * stops the beam, and a position where level.m_46805_ is false always does. Keep the two in
     * step.
     */
    private static boolean isBeamStoppedAt(Level level, BlockPos sourcePos, Vec3 sample) {
        BlockPos samplePos = BlockPos.m_274446_(sample);
        if (samplePos.equals(sourcePos)) {
            return false;
        }
        if (!level.m_46805_(samplePos)) {
            return true;
        }
        BlockState sampleState = level.m_8055_(samplePos);
        return sampleState.m_60734_() instanceof StageLightBlock || blocksBeam(level, samplePos, sampleState);
    }

    private static float[] interpolateLocal(float startX, float startY, float startZ, float endX, float endY, float endZ, double ratio) {
        // Clamping keeps the result between start and end even when a caller's ratio falls just
        // outside 0..1.
        float clampedRatio = (float) Mth.m_14008_(ratio, 0.0D, 1.0D);
        return new float[] {
                Mth.m_14179_(clampedRatio, startX, endX),
                Mth.m_14179_(clampedRatio, startY, endY),
                Mth.m_14179_(clampedRatio, startZ, endZ)
        };
    }

    private static boolean blocksBeam(Level level, BlockPos pos, BlockState state) {
        // 液体和空气应让光束继续穿过；实心方块挡住光束，舞台屏幕始终挡住光束。
        if (state.m_60795_() || state.m_60819_().m_76170_()) {
            return false;
        }
        if (state.m_60734_() instanceof StageLedScreenBlock) {
            return true;
        }
        // Other blocks stop the beam only when m_60815_ is true and m_60631_ is false for this
        // position.
        return state.m_60815_() && !state.m_60631_(level, pos);
    }

    /**
     * Rotates about Y by the facing, then applies the attachment turn about the block centre, and
     * finally adds the block centre. For EAST facing, yaw is -90°, so the local beam direction (0,
     * 0, -1) becomes (1, 0, 0), pointing east.
     */
    private static Vec3 localToWorld(BlockPos blockPos, Direction attachment, Direction facing, float localX, float localY, float localZ) {
        Vec3 vector = new Vec3(localX - 0.5D, localY - 0.5D, localZ - 0.5D);
        float yaw = -getYRotation(facing) * 0.017453292F;
        double cos = Mth.m_14089_(yaw);
        double sin = Mth.m_14031_(yaw);
        vector = new Vec3(vector.f_82479_ * cos + vector.f_82481_ * sin, vector.f_82480_, -vector.f_82479_ * sin + vector.f_82481_ * cos);
        vector = rotateForAttachment(vector, attachment);
        return new Vec3(blockPos.m_123341_() + 0.5D + vector.f_82479_, blockPos.m_123342_() + 0.5D + vector.f_82480_, blockPos.m_123343_() + 0.5D + vector.f_82481_);
    }

    /**
     * On vertices, the pose matrices act in reverse order: the Y turn by facing is applied first,
     * then the attachment turn. This is the same order localToWorld uses. UP attachment adds no
     * turn.
     */
    private static void applyStageLightTransform(PoseStack poseStack, Direction attachment, Direction facing) {
        poseStack.m_85837_(0.5D, 0.5D, 0.5D);
        switch (attachment) {
            case DOWN -> poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            case NORTH -> poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            case SOUTH -> poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            case EAST -> poseStack.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
            case WEST -> poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
            default -> {
            }
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-getYRotation(facing)));
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
    }

    /**
     * DOWN negates Y and Z, so a local up vector (0, 1, 0) becomes (0, -1, 0). NORTH maps that
     * same vector to (0, 0, -1). These cases must match the rotations in applyStageLightTransform.
     */
    private static Vec3 rotateForAttachment(Vec3 vector, Direction attachment) {
        return switch (attachment) {
            case DOWN -> new Vec3(vector.f_82479_, -vector.f_82480_, -vector.f_82481_);
            case NORTH -> new Vec3(vector.f_82479_, vector.f_82481_, -vector.f_82480_);
            case SOUTH -> new Vec3(vector.f_82479_, -vector.f_82481_, vector.f_82480_);
            case EAST -> new Vec3(vector.f_82480_, -vector.f_82479_, vector.f_82481_);
            case WEST -> new Vec3(-vector.f_82480_, vector.f_82479_, vector.f_82481_);
            default -> vector;
        };
    }

    /**
     * One quad widened along pose-space X at both ends. The far end is 1.55 times wider and has a
     * third of the alpha, so the beam spreads and fades. A half-width of 0.2 spans 0.4 at the
     * start and 0.62 at the end.
     */
    private static void renderLaserBeam(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, float startX, float startY, float startZ, float endX, float endY, float endZ, float halfWidth, int colorRgb, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix4f = pose.m_252922_();
        Matrix3f matrix3f = pose.m_252943_();
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();
        int red = colorRgb >> 16 & 0xFF;
        int green = colorRgb >> 8 & 0xFF;
        int blue = colorRgb & 0xFF;

        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, startX - halfWidth, startY, startZ, u0, v1, red, green, blue, alpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, startX + halfWidth, startY, startZ, u1, v1, red, green, blue, alpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, endX + halfWidth * 1.55F, endY, endZ, u1, v0, red, green, blue, alpha / 3);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, endX - halfWidth * 1.55F, endY, endZ, u0, v0, red, green, blue, alpha / 3);
    }

    private static void renderDiscoBeam(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, float startX, float startY, float startZ, float endX, float endY, float endZ, float halfWidth, int colorRgb, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix4f = pose.m_252922_();
        Matrix3f matrix3f = pose.m_252943_();
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();
        int red = colorRgb >> 16 & 0xFF;
        int green = colorRgb >> 8 & 0xFF;
        int blue = colorRgb & 0xFF;

        // side is the beam direction crossed with Y, so the quad is widened sideways to the beam.
        // When that is near zero, as for a vertical beam, X is used instead.
        Vec3 direction = new Vec3(endX - startX, endY - startY, endZ - startZ);
        Vec3 side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }
        float sideX = (float) side.f_82479_ * halfWidth;
        float sideY = (float) side.f_82480_ * halfWidth;
        float sideZ = (float) side.f_82481_ * halfWidth;
        // The far end keeps two thirds of the alpha; 90 gives max(45, 60) = 60.
        int endAlpha = Math.max(alpha / 2, (alpha * 2) / 3);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, startX - sideX, startY - sideY, startZ - sideZ, u0, v1, red, green, blue, alpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, startX + sideX, startY + sideY, startZ + sideZ, u1, v1, red, green, blue, alpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, endX + sideX * 1.35F, endY + sideY * 1.35F, endZ + sideZ * 1.35F, u1, v0, red, green, blue, endAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, endX - sideX * 1.35F, endY - sideY * 1.35F, endZ - sideZ * 1.35F, u0, v0, red, green, blue, endAlpha);
    }

    /**
     * A flat square in the pose-space XZ plane, 2 × radius on a side, at half alpha. A radius of
     * 0.54 gives a 1.08-block square.
     */
    private static void renderDiscoDot(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay, float centerX, float centerY, float centerZ, float radius, int colorRgb, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix4f = pose.m_252922_();
        Matrix3f matrix3f = pose.m_252943_();
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();
        int red = colorRgb >> 16 & 0xFF;
        int green = colorRgb >> 8 & 0xFF;
        int blue = colorRgb & 0xFF;
        int dotAlpha = alpha / 2;
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX - radius, centerY, centerZ - radius, u0, v1, red, green, blue, dotAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX + radius, centerY, centerZ - radius, u1, v1, red, green, blue, dotAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX + radius, centerY, centerZ + radius, u1, v0, red, green, blue, dotAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX - radius, centerY, centerZ + radius, u0, v0, red, green, blue, dotAlpha);
    }

    /**
     * Six faces, each with its own outward normal, all fully opaque in the given colour. The whole
     * sprite's UV range is stretched over every face.
     */
    private static void renderBox(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight, int packedOverlay, int colorRgb, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix4f = pose.m_252922_();
        Matrix3f matrix3f = pose.m_252943_();
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();
        int red = colorRgb >> 16 & 0xFF;
        int green = colorRgb >> 8 & 0xFF;
        int blue = colorRgb & 0xFF;

        // 北/南。
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, u0, v1, u1, v0, 0.0F, 0.0F, -1.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, u0, v1, u1, v0, 0.0F, 0.0F, 1.0F);
        // 西/东。
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, u0, v1, u1, v0, -1.0F, 0.0F, 0.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, u0, v1, u1, v0, 1.0F, 0.0F, 0.0F);
        // 上/下。
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, u0, v1, u1, v0, 0.0F, 1.0F, 0.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, u0, v1, u1, v0, 0.0F, -1.0F, 0.0F);
    }

    /**
     * Corners take UV (u0,v0), (u1,v0), (u1,v1), (u0,v1) in order. renderBox passes its v values
     * swapped, so the first corner gets the sprite's v1.
     */
    private static void putBoxQuad(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, int packedLight, int packedOverlay, int red, int green, int blue, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float u0, float v0, float u1, float v1, float normalX, float normalY, float normalZ) {
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x1, y1, z1, u0, v0, red, green, blue, normalX, normalY, normalZ);
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x2, y2, z2, u1, v0, red, green, blue, normalX, normalY, normalZ);
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x3, y3, z3, u1, v1, red, green, blue, normalX, normalY, normalZ);
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x4, y4, z4, u0, v1, red, green, blue, normalX, normalY, normalZ);
    }

    /**
     * The chained calls fill position, colour, UV, overlay, light and normal in turn; they must
     * follow the vertex format of the buffer being filled.
     */
    private static void putBoxVertex(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, int packedLight, int packedOverlay, float x, float y, float z, float u, float v, int red, int green, int blue, float normalX, float normalY, float normalZ) {
        consumer.m_252986_(matrix4f, x, y, z)
                .m_6122_(red, green, blue, 255)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_252939_(matrix3f, normalX, normalY, normalZ)
                .m_5752_();
    }

    /**
     * Alpha is capped at 165 here whatever the caller passes. Light is fixed at 0x00F000F0 and the
     * normal points up in every case.
     */
    private static void putBeamVertex(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, int packedOverlay, float x, float y, float z, float u, float v, int red, int green, int blue, int alpha) {
        consumer.m_252986_(matrix4f, x, y, z)
                .m_6122_(red, green, blue, Mth.m_14045_(alpha, 0, 165))
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(0x00F000F0)
                .m_252939_(matrix3f, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Rainbow advances hue by 0.012 per tick for lasers, a full loop in about 83 ticks, and by
     * 0.009 for other types, about 111 ticks. Cycle blends through six colours in 16-tick or
     * 22-tick steps. For a laser at age 40: index 2, blending toward index 3 at progress 0.5. Any
     * other value keeps its low 24 bits.
     */
    private static int resolveColor(int colorValue, float ageInTicks, StageLightType lightType) {
        if (colorValue == StageLightBlockEntity.RAINBOW_COLOR) {
            return Mth.m_14169_((ageInTicks * (lightType == StageLightType.LASER ? 0.012F : 0.009F)) % 1.0F, 0.88F, 1.0F) & 0xFFFFFF;
        }
        if (colorValue == StageLightBlockEntity.CYCLE_COLOR) {
            int[] colors = {0x32F6FF, 0xFF4FA3, 0x62FF9A, 0xFFD966, 0xB077FF, 0xFFFFFF};
            int index = Math.floorMod((int) (ageInTicks / (lightType == StageLightType.LASER ? 16.0F : 22.0F)), colors.length);
            int nextIndex = (index + 1) % colors.length;
            float progress = (ageInTicks % (lightType == StageLightType.LASER ? 16.0F : 22.0F)) / (lightType == StageLightType.LASER ? 16.0F : 22.0F);
            return lerpColor(colors[index], colors[nextIndex], progress);
        }
        return colorValue & 0xFFFFFF;
    }

    /**
     * Each channel is blended on its own; progress 0 returns from and progress 1 returns to.
     */
    private static int lerpColor(int from, int to, float progress) {
        int red = Mth.m_269140_(progress, from >> 16 & 0xFF, to >> 16 & 0xFF);
        int green = Mth.m_269140_(progress, from >> 8 & 0xFF, to >> 8 & 0xFF);
        int blue = Mth.m_269140_(progress, from & 0xFF, to & 0xFF);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * 为迪斯科光束选择颜色。
     * 特殊颜色值或白色时直接使用调色板颜色；其余单色与调色板颜色混合，
     * 调色板色相仍占主导。
     */
    private static int resolveDiscoBeamColor(int rawColorValue, int resolvedColor, int beamIndex, float ageInTicks) {
        // floorMod keeps the index within the eight palette entries. Beam 3 at age 40 gives 3 + 4
        // = 7, the last entry.
        int paletteIndex = Math.floorMod(beamIndex + (int) (ageInTicks / 9.0F), DISCO_BEAM_COLORS.length);
        int paletteColor = DISCO_BEAM_COLORS[paletteIndex];
        if (rawColorValue == StageLightBlockEntity.RAINBOW_COLOR
                || rawColorValue == StageLightBlockEntity.CYCLE_COLOR
                || (resolvedColor & 0xFFFFFF) == 0xFFFFFF) {
            return paletteColor;
        }
        // Any other colour is blended 58% of the way toward the palette entry.
        return lerpColor(resolvedColor, paletteColor, 0.58F);
    }

    private static int scaledAlpha(int alpha, float brightnessScale) {
        // Brightness is limited to 0..1 before scaling and the result to 0..165. For example, 135
        // at brightness 0.5 gives 67.
        return Mth.m_14045_((int) (alpha * Mth.m_14036_(brightnessScale, 0.0F, 1.0F)), 0, 165);
    }

    /**
     * Compares the squared distance from f_91075_ to the block centre with 320 squared, 102400.
     */
    private static boolean isCameraNear(StageLightBlockEntity blockEntity) {
        // 找不到玩家时不渲染光束。
        if (Minecraft.m_91087_().f_91075_ == null) {
            return false;
        }
        return Minecraft.m_91087_().f_91075_.m_20238_(Vec3.m_82512_(blockEntity.m_58899_())) <= RENDER_DISTANCE_SQR;
    }

    /**
     * NORTH, UP and DOWN all map to 0, so only the horizontal facings turn the model.
     */
    private static float getYRotation(Direction direction) {
        return switch (direction) {
            case SOUTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * Looked up from the block atlas on every call; the entry method calls it once for the model
     * and once for the beams.
     */
    private static TextureAtlasSprite getSprite(ResourceLocation texture) {
        return Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(texture);
    }

    /**
     * 光束使用的自定义渲染类型状态。
     */
    private static final class StageLightBeamRenderState extends RenderStateShard {
        /**
         * Extending RenderStateShard lets the static create method refer to the inherited shard
         * constants it uses.
         */
        private StageLightBeamRenderState() {
            super("stagebox_light_beam_state", () -> {}, () -> {});
        }

        /**
         * Called once, when BEAM_RENDER_TYPE is initialised. The vertex format must cover every
         * element putBeamVertex writes, in that order, and the mode is QUADS because each beam,
         * dot and face sends four vertices.
         */
        private static RenderType create() {
            RenderType.CompositeState compositeState = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173066_)
                    .m_173290_(new RenderStateShard.TextureStateShard(InventoryMenu.f_39692_, false, false))
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110677_(f_110154_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(true);
            return RenderType.m_173215_(
                    "stagebox_light_beam",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    512,
                    false,
                    true,
                    compositeState);
        }
    }
}

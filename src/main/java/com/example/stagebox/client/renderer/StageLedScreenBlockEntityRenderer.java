/*
 * Draws the text of a grouped LED screen, using only the group's root block entity and only when
 * the camera is within 256 blocks of the group's bounds. The main render method rejects screens
 * that are off, dark, not root or out of range, and hides blink frames. It then rotates the pose
 * to the panel's facing and hands off to renderScreenText. That method picks the visible text, its
 * per-character layout, a pixel scale and a mode-dependent X/Y position, and draws each character
 * separately. Layouts live in a per-renderer cache that is cleared whenever the block entity
 * class's global render-cache version changes.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity.LedGroupBounds;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenGroupInfo;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity.LedTextViewport;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StageLedScreenBlockEntityRenderer implements BlockEntityRenderer<StageLedScreenBlockEntity> {
    /**
     * Used both as the culling radius around the group's bounding box and, cast to int, as the
     * view distance this renderer reports.
     */
    private static final double RENDER_DISTANCE = 256.0D;
    private static final double RENDER_DISTANCE_SQR = RENDER_DISTANCE * RENDER_DISTANCE;
    /**
     * Distance in blocks that the text plane is pushed from the block origin along Z before the
     * 180-degree turn.
     */
    private static final float TEXT_FACE_OFFSET = 0.22F;
    /**
     * Block size of one font pixel at 100% text scale, so a 3-block-wide viewport spans 75 font
     * pixels.
     */
    private static final float BASE_PIXEL_SCALE = 0.04F;
    private static final float MIN_FIT_PIXEL_SCALE = 0.008F;
    private static final int MAX_TEXT_LAYOUT_CACHE = 96;

    private final Font font;
    /**
     * Keyed by the exact visible string, so each typewriter prefix of a message gets its own
     * entry.
     */
    private final Map<String, TextLayout> textLayoutCache = new HashMap<>();
    /**
     * Starts at Long.MIN_VALUE, so the first refresh clears the empty cache and records the
     * current version unless that version is also Long.MIN_VALUE.
     */
    private long observedRenderCacheVersion = Long.MIN_VALUE;

    public StageLedScreenBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(StageLedScreenBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Returns before any pose push, so a screen with no level, turned off or at 0% brightness
        // leaves the pose stack untouched.
        Level level = blockEntity.m_58904_();
        if (level == null || !blockEntity.isScreenOn() || blockEntity.getBrightnessPercent() <= 0) {
            return;
        }

        BlockState state = blockEntity.m_58900_();
        if (!(state.m_60734_() instanceof StageLedScreenBlock) || !state.m_61138_(StageLedScreenBlock.FACING)) {
            return;
        }

        Direction facing = state.m_61143_(StageLedScreenBlock.FACING);
        BlockPos pos = blockEntity.m_58899_();
        LedScreenGroupInfo groupInfo = blockEntity.getCachedGroupInfo();
        if (groupInfo == null || !groupInfo.isRoot(pos) || groupInfo.groupSize() <= 0) {
            return;
        }

        // A formed group is rendered only by its root, and only when the camera is within range.
        if (!isCameraInRenderRange(groupInfo)) {
            return;
        }

        // A level time value plus the partial tick gives one clock for every animation, so screens
        // in the same mode stay in step and move smoothly between ticks.
        float age = level.m_46467_() + partialTick;
        // Brightness maps linearly onto alpha and is clamped to 0..255, so 50% gives round(127.5)
        // = 128.
        int alpha = Mth.m_14045_(Math.round(255.0F * (blockEntity.getBrightnessPercent() / 100.0F)), 0, 255);
        String text = blockEntity.getRenderedText();
        if (text.isEmpty() || alpha <= 0) {
            return;
        }

        // Checked before the push, so hidden blink frames skip the transform entirely.
        if (isBlinkHidden(blockEntity.getMode(), age)) {
            return;
        }

        poseStack.m_85836_();
        applyPanelFacingTransform(poseStack, facing);
        // The font draws an alpha below 4 as opaque, so the dimmest lit setting is held at 4.
        renderScreenText(blockEntity, poseStack, bufferSource, text, groupInfo.textViewport(), Math.max(4, alpha), age);
        poseStack.m_85849_();
    }

    @Override
    public int m_142163_() {
        // Cast of 256.0, so the engine's distance limit matches the manual check in the range
        // methods below.
        return (int) RENDER_DISTANCE;
    }

    /**
     * Only the root block entity of a screen group is submitted for rendering.
     */
    @Override
    public boolean m_5932_(StageLedScreenBlockEntity blockEntity) {
        LedScreenGroupInfo groupInfo = blockEntity.getCachedGroupInfo();
        return groupInfo != null && groupInfo.isRoot(blockEntity.m_58899_());
    }

    @Override
    public boolean m_142756_(StageLedScreenBlockEntity blockEntity, Vec3 cameraPos) {
        // Unlike the render method's own check, this uses the camera position the engine supplies
        // rather than the camera entity's position.
        LedScreenGroupInfo groupInfo = blockEntity.getCachedGroupInfo();
        return groupInfo != null
                && groupInfo.isRoot(blockEntity.m_58899_())
                && distanceToSqr(groupInfo.renderBounds(), cameraPos) <= RENDER_DISTANCE_SQR;
    }

    /**
     * Rotates about the vertical axis through the block centre: EAST turns -90, SOUTH 180, WEST
     * 90, and every other facing, NORTH included, stays unrotated.
     */
    private static void applyPanelFacingTransform(PoseStack poseStack, Direction facing) {
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        switch (facing) {
            case EAST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
            case SOUTH -> poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            case WEST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            default -> {
            }
        }
        poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
    }

    private void renderScreenText(StageLedScreenBlockEntity blockEntity, PoseStack poseStack,
            MultiBufferSource bufferSource, String text, LedTextViewport viewport, int alpha, float age) {
        // Must run before getTextLayout, so that layouts built under an older render-cache version
        // are never reused.
        refreshTextLayoutCache();

        int mode = blockEntity.getMode();
        String visibleText = resolveVisibleText(text, mode, blockEntity.getSpeedPercent(), age);
        if (visibleText.isEmpty()) {
            return;
        }

        TextLayout layout = getTextLayout(visibleText);
        float pixelScale = resolvePixelScale(blockEntity);
        // Viewport sizes are converted from blocks into font pixels, because all X/Y positions
        // below are computed in font pixels.
        float viewportPixels = viewport.width() / pixelScale;
        float viewportHeightPixels = viewport.height() / pixelScale;
        // Keeping the width at least 1 keeps the scroll cycle above the viewport width even for
        // zero-width text.
        int textWidth = Math.max(1, layout.width());
        float textX = resolveTextX(mode, textWidth, viewportPixels, blockEntity.getSpeedPercent(), age);
        float textY = resolveTextY(mode, font.f_92710_, viewportHeightPixels, blockEntity.getSpeedPercent(), age);
        // Same cycle that resolveTextX wraps by, so copies placed one cycle apart join the
        // scrolling text without a gap.
        float cycle = textWidth + viewportPixels;
        // RAINBOW_COLOR, just above any 24-bit RGB value, selects rainbow colouring.
        // MODE_RAINBOW is also always rainbow.
        boolean rainbow = blockEntity.getColorRgb() == StageLedScreenBlockEntity.RAINBOW_COLOR || mode == StageLedScreenBlockEntity.MODE_RAINBOW;
        boolean wave = mode == StageLedScreenBlockEntity.MODE_WAVE;
        // Resolved even when rainbow is set, though in that case only the rainbow colour is used.
        int colorRgb = resolveTextColor(blockEntity.getColorRgb());

        poseStack.m_85836_();
        // Move to the viewport's corner just in front of the panel face, turn around
        // and scale font pixels to blocks with Y pointing down.
        poseStack.m_252880_(viewport.x() + viewport.width(), viewport.y(), -TEXT_FACE_OFFSET);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(pixelScale, -pixelScale, pixelScale);

        // Render one or three copies depending on mode. Wrapped modes avoid a blank
        // gap; centered/bounce modes draw a single copy.
        renderTextCharacters(poseStack, bufferSource, layout, textX, textY, viewportPixels, colorRgb, rainbow,
                wave, alpha, age);
        // With text 60 wide in a 100-pixel viewport the cycle is 160, so copies sit 160 pixels to
        // each side of the main one.
        if (isHorizontalWrappedMode(mode)) {
            renderTextCharacters(poseStack, bufferSource, layout, textX - cycle, textY, viewportPixels, colorRgb,
                    rainbow, wave, alpha, age);
            renderTextCharacters(poseStack, bufferSource, layout, textX + cycle, textY, viewportPixels, colorRgb,
                    rainbow, wave, alpha, age);
        }
        poseStack.m_85849_();
    }

    /**
     * Clears the whole cache, not single entries, whenever the shared version has moved since the
     * last frame.
     */
    private void refreshTextLayoutCache() {
        long currentVersion = StageLedScreenBlockEntity.getRenderCacheVersion();
        if (observedRenderCacheVersion != currentVersion) {
            textLayoutCache.clear();
            observedRenderCacheVersion = currentVersion;
        }
    }

    private TextLayout getTextLayout(String text) {
        TextLayout cached = textLayoutCache.get(text);
        if (cached != null) {
            return cached;
        }

        // When 96 entries exist the cache is emptied rather than trimmed, so long typewriter
        // messages can rebuild layouts often.
        if (textLayoutCache.size() >= MAX_TEXT_LAYOUT_CACHE) {
            textLayoutCache.clear();
        }

        // Each character is measured on its own, and the widths are summed into the total width
        // that positioning and wrapping use.
        int[] widths = new int[text.length()];
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int width = font.m_92895_(String.valueOf(text.charAt(i)));
            widths[i] = width;
            totalWidth += width;
        }
        TextLayout layout = new TextLayout(text, widths, totalWidth);
        textLayoutCache.put(text, layout);
        return layout;
    }

    private static float resolvePixelScale(StageLedScreenBlockEntity blockEntity) {
        // Text scale percent multiplies the base scale, floored at 0.008: 100% gives 0.04, while
        // 10% gives 0.004 and is raised to 0.008.
        return Math.max(MIN_FIT_PIXEL_SCALE, BASE_PIXEL_SCALE * (blockEntity.getTextScalePercent() / 100.0F));
    }

    private void renderTextCharacters(PoseStack poseStack, MultiBufferSource bufferSource, TextLayout layout,
            float startX, float centerY, float viewportPixels, int colorRgb, boolean rainbow, boolean wave, int alpha,
            float age) {
        String text = layout.text();
        int[] widths = layout.widths();
        float x = startX;
        // centerY is the line's vertical centre, so half the font line height is subtracted to get
        // the top at which glyphs are drawn.
        float baseY = centerY - font.f_92710_ / 2.0F;
        for (int i = 0; i < text.length(); i++) {
            int width = widths[i];
            // A character is drawn only if some part of it lies in 0..viewportPixels, so the
            // off-screen wrap copies cost little beyond the loop.
            if (x + width >= 0 && x <= viewportPixels) {
                // Alpha goes into the top byte and the lower 24 bits hold the RGB, so alpha 128
                // with red 0xFF0000 gives 0x80FF0000.
                int color = rainbow ? rainbowColor(age, i, alpha) : ((alpha << 24) | (colorRgb & 0x00FFFFFF));
                // Wave offset depends on time and character index, so neighbouring letters are out
                // of phase and the line ripples by up to 5 pixels scaled.
                float y = wave
                        ? baseY + Mth.m_14031_(age * 0.22F + i * 0.65F) * 5.0F
                        : baseY;
                font.m_271703_(String.valueOf(text.charAt(i)), x, y, color, false,
                        poseStack.m_85850_().m_252922_(), bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0,
                        15728880);
            }
            x += width;
        }
    }

    private static float resolveTextX(int mode, int textWidth, float viewportPixels, int speedPercent, float age) {
        // Scroll speed is 0.08 font pixels per tick plus 0.025 per clamped speed unit, so a
        // clamped speed of 40 moves 1.08 pixels per tick.
        float speed = 0.08F + StageLedScreenBlockEntity.clampSpeed(speedPercent) * 0.025F;
        float cycle = textWidth + viewportPixels;
        return switch (mode) {
            // Right-to-left starts with the text's left edge at the viewport's right edge and
            // moves left until X reaches -textWidth, where the modulo wraps it back.
            case StageLedScreenBlockEntity.MODE_RIGHT_TO_LEFT, StageLedScreenBlockEntity.MODE_RAINBOW -> viewportPixels - (age * speed % cycle);
            // Mirror of the right-to-left case: the text starts fully left of the viewport and
            // slides right over one cycle.
            case StageLedScreenBlockEntity.MODE_LEFT_TO_RIGHT -> -textWidth + (age * speed % cycle);
            // Static and per-character modes centre the text: 60 wide in a 100-pixel viewport
            // gives X = 20.
            case StageLedScreenBlockEntity.MODE_STILL, StageLedScreenBlockEntity.MODE_BLINK, StageLedScreenBlockEntity.MODE_TYPEWRITER, StageLedScreenBlockEntity.MODE_WAVE -> (viewportPixels - textWidth) * 0.5F;
            case StageLedScreenBlockEntity.MODE_BOUNCE -> resolveBounceX(textWidth, viewportPixels, speed, age);
            case StageLedScreenBlockEntity.MODE_UP, StageLedScreenBlockEntity.MODE_DOWN, StageLedScreenBlockEntity.MODE_VERTICAL_BOUNCE -> (viewportPixels - textWidth) * 0.5F;
            case StageLedScreenBlockEntity.MODE_DIAGONAL_BOUNCE -> resolveBounceX(textWidth, viewportPixels, speed, age);
            default -> viewportPixels - (age * speed % cycle);
        };
    }

    private static float resolveTextY(int mode, int textHeight, float viewportHeightPixels, int speedPercent,
            float age) {
        float speed = 0.08F + StageLedScreenBlockEntity.clampSpeed(speedPercent) * 0.025F;
        float cycle = textHeight + viewportHeightPixels;
        return switch (mode) {
            // Y here is the line's centre with 0 at the viewport middle, so MODE_UP starts half a
            // viewport above the middle in local units and moves by one cycle before wrapping.
            case StageLedScreenBlockEntity.MODE_UP -> viewportHeightPixels * 0.5F - (age * speed % cycle);
            case StageLedScreenBlockEntity.MODE_DOWN -> -viewportHeightPixels * 0.5F + (age * speed % cycle);
            case StageLedScreenBlockEntity.MODE_VERTICAL_BOUNCE -> resolveBounceY(textHeight, viewportHeightPixels, speed, age);
            case StageLedScreenBlockEntity.MODE_DIAGONAL_BOUNCE -> resolveBounceY(textHeight, viewportHeightPixels, speed, age);
            default -> 0.0F;
        };
    }

    /**
     * Typewriter mode reveals one more character per step over length + 18 steps, so a
     * 10-character text shows nothing at step 0, grows to full text by step 10 and holds it for
     * steps 10 to 27.
     */
    private static String resolveVisibleText(String text, int mode, int speedPercent, float age) {
        if (mode == StageLedScreenBlockEntity.MODE_TYPEWRITER && !text.isEmpty()) {
            float speed = 0.05F + StageLedScreenBlockEntity.clampSpeed(speedPercent) * 0.018F;
            int cycle = text.length() + 18;
            int visible = Math.min(text.length(), (int) (age * speed % cycle));
            return visible <= 0 ? "" : text.substring(0, visible);
        }
        return text;
    }

    private static boolean isBlinkHidden(int mode, float age) {
        // Hidden during every odd 10-tick block: ticks 10 to 19 hidden, 20 to 29 shown, a 20-tick
        // period.
        return mode == StageLedScreenBlockEntity.MODE_BLINK && ((int) (age / 10.0F) & 1) == 1;
    }

    private static boolean isHorizontalWrappedMode(int mode) {
        return mode == StageLedScreenBlockEntity.MODE_RIGHT_TO_LEFT || mode == StageLedScreenBlockEntity.MODE_LEFT_TO_RIGHT || mode == StageLedScreenBlockEntity.MODE_RAINBOW;
    }

    private static float resolveBounceX(int textWidth, float viewportPixels, float speed, float age) {
        // Travel is the free room in the viewport; text wider than the viewport is centred and
        // does not move.
        float travel = viewportPixels - textWidth;
        if (travel <= 0.0F) {
            return travel * 0.5F;
        }
        float period = Math.max(1.0F, travel * 2.0F);
        float progress = age * speed % period;
        // Triangle wave: with travel 40 the period is 80, so progress 30 gives X 30 and progress
        // 50 gives 80 - 50 = 30 on the way back.
        return progress <= travel ? progress : period - progress;
    }

    private static float resolveBounceY(int textHeight, float viewportHeightPixels, float speed, float age) {
        float travel = viewportHeightPixels - textHeight;
        if (travel <= 0.0F) {
            return 0.0F;
        }
        float period = Math.max(1.0F, travel * 2.0F);
        float progress = age * speed % period;
        // Shifting by half the travel centres the bounce on 0, so travel 20 keeps the line centre
        // between -10 and 10.
        return (progress <= travel ? progress : period - progress) - travel * 0.5F;
    }

    private static int resolveTextColor(int colorRgb) {
        // The alpha byte is dropped, and pure black (0) is replaced by DEFAULT_COLOR, so black
        // text cannot be shown.
        int resolved = colorRgb & 0x00FFFFFF;
        return resolved == 0 ? StageLedScreenBlockEntity.DEFAULT_COLOR : resolved;
    }

    private static int rainbowColor(float age, int index, int alpha) {
        // The first argument goes through one full cycle every 66.7 ticks and shifts 0.075 per
        // character, repeating roughly every 13.3 letters.
        int rgb = Mth.m_14169_((age * 0.015F + index * 0.075F) % 1.0F, 0.88F, 1.0F) & 0x00FFFFFF;
        return (alpha << 24) | rgb;
    }

    private static boolean isCameraInRenderRange(LedScreenGroupInfo groupInfo) {
        Entity camera = Minecraft.m_91087_().f_91075_;
        if (camera == null) {
            return false;
        }
        return distanceToSqr(groupInfo.renderBounds(), camera.m_20182_()) <= RENDER_DISTANCE_SQR;
    }

    private static double distanceToSqr(AABB bounds, Vec3 point) {
        // Per-axis gap from the point to the box, zero when the point is inside on that axis: box
        // x 0..4 and point x 6 give max(max(-6, 0), 2) = 2.
        double x = Math.max(Math.max(bounds.f_82288_ - point.f_82479_, 0.0D), point.f_82479_ - bounds.f_82291_);
        double y = Math.max(Math.max(bounds.f_82289_ - point.f_82480_, 0.0D), point.f_82480_ - bounds.f_82292_);
        double z = Math.max(Math.max(bounds.f_82290_ - point.f_82481_, 0.0D), point.f_82481_ - bounds.f_82293_);
        return x * x + y * y + z * z;
    }

    private static Vec3 groupCenter(LedScreenGroupInfo groupInfo) {
        BlockPos rootPos = groupInfo.rootPos();
        Direction facing = groupInfo.facing();
        LedGroupBounds bounds = groupInfo.bounds();
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        double localCenterX = bounds.minColumn() + bounds.width() * 0.5D;
        double localCenterY = bounds.minRow() + bounds.height() * 0.5D;
        return new Vec3(
                rootPos.m_123341_() + 0.5D + side.m_122429_() * (localCenterX - 0.5D),
                rootPos.m_123342_() + localCenterY,
                rootPos.m_123343_() + 0.5D + side.m_122431_() * (localCenterX - 0.5D));
    }

    private record TextLayout(String text, int[] widths, int width) {
    }
}

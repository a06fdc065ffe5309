// Stand-in for Minecraft: BlockEntityRenderDispatcher, holds the built renderers and draws a level's block entities into a capturing buffer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    /** Full bright: the stand-in has no light engine. */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** OverlayTexture.NO_OVERLAY */
    private static final int NO_OVERLAY = 655360;

    private final Font font;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    public BlockEntityRenderDispatcher(Font font) {
        this.font = font;
    }

    /** Builds the renderers registered with BlockEntityRenderers, as the game does on resource reload. */
    public void buildRenderers() {
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(font));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    /** Renders every block entity of the level that has a renderer and should render from the camera; returns what was drawn. */
    public MultiBufferSource.BufferSource renderFrame(Level level, Vec3 cameraPos, float partialTick) {
        MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
        for (BlockEntity blockEntity : level.blockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = getRenderer(blockEntity);
            if (renderer == null || !renderer.m_142756_(blockEntity, cameraPos)) {
                continue;
            }
            BlockPos pos = blockEntity.m_58899_();
            PoseStack poseStack = new PoseStack();
            poseStack.m_85837_(pos.m_123341_() - cameraPos.f_82479_, pos.m_123342_() - cameraPos.f_82480_, pos.m_123343_() - cameraPos.f_82481_);
            renderer.m_6922_(blockEntity, partialTick, poseStack, bufferSource, FULL_BRIGHT, NO_OVERLAY);
        }
        return bufferSource;
    }
}

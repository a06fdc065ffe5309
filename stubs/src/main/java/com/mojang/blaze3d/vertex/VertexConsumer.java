// Stand-in for Minecraft: VertexConsumer, the builder chain a renderer feeds one vertex at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex: the position is transformed by the matrix. */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    /** color */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords */
    VertexConsumer m_86008_(int packedOverlay);

    /** uv2: packed light */
    VertexConsumer m_85969_(int packedLight);

    /** normal: the normal is transformed by the matrix. */
    VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z);

    /** endVertex */
    void m_5752_();
}

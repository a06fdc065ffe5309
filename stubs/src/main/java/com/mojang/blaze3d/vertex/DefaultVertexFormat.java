// Stand-in for Minecraft: DefaultVertexFormat, the vertex layouts renderers name.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /** NEW_ENTITY: position, colour, uv0, overlay, light, normal. */
    public static final VertexFormat f_85812_ = new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
}

// Stand-in for Minecraft: MultiBufferSource, and a BufferSource that keeps every vertex and glyph drawn so a test can read them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    /** Keeps, per render type, the finished vertices, and the text glyphs Font draws into it. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Capture> buffers = new LinkedHashMap<>();
        private final List<Glyph> glyphs = new ArrayList<>();

        /** getBuffer */
        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new Capture());
        }

        /** The render types that got at least one vertex, in the order first asked for. */
        public List<RenderType> renderTypes() {
            List<RenderType> types = new ArrayList<>();
            buffers.forEach((type, capture) -> {
                if (!capture.vertices.isEmpty()) {
                    types.add(type);
                }
            });
            return types;
        }

        public List<Vertex> vertices(RenderType renderType) {
            Capture capture = buffers.get(renderType);
            return capture == null ? List.of() : List.copyOf(capture.vertices);
        }

        /** The vertices of every render type of this name (e.g. "entity_cutout_no_cull", "stagebox_light_beam"). */
        public List<Vertex> vertices(String renderTypeName) {
            List<Vertex> vertices = new ArrayList<>();
            buffers.forEach((type, capture) -> {
                if (type.name().equals(renderTypeName)) {
                    vertices.addAll(capture.vertices);
                }
            });
            return vertices;
        }

        public void addGlyph(Glyph glyph) {
            glyphs.add(glyph);
        }

        /** The glyphs drawn, one per character, in drawing order. */
        public List<Glyph> glyphs() {
            return List.copyOf(glyphs);
        }

        /** The characters of all glyphs drawn, in drawing order. */
        public String text() {
            StringBuilder text = new StringBuilder();
            glyphs.forEach(glyph -> text.append(glyph.text()));
            return text.toString();
        }
    }

    /** One finished vertex: position through the pose matrix, normal through the normal matrix. */
    record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /** One drawn character: its top-left corner through the pose matrix, and its colour as ARGB. */
    record Glyph(String text, float x, float y, float z, int argb, boolean shadow, Font.DisplayMode mode, int light) {
    }

    /** The vertex consumer of one render type. */
    final class Capture implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private final Vector3f position = new Vector3f();
        private final Vector3f normal = new Vector3f();
        private int red;
        private int green;
        private int blue;
        private int alpha;
        private float u;
        private float v;
        private int overlay;
        private int light;

        /** vertex */
        @Override
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            matrix.transformPosition(x, y, z, position);
            return this;
        }

        /** color */
        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        /** uv */
        @Override
        public VertexConsumer m_7421_(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        /** overlayCoords */
        @Override
        public VertexConsumer m_86008_(int packedOverlay) {
            this.overlay = packedOverlay;
            return this;
        }

        /** uv2 */
        @Override
        public VertexConsumer m_85969_(int packedLight) {
            this.light = packedLight;
            return this;
        }

        /** normal */
        @Override
        public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
            matrix.transform(x, y, z, normal);
            return this;
        }

        /** endVertex */
        @Override
        public void m_5752_() {
            vertices.add(new Vertex(position.x, position.y, position.z, red, green, blue, alpha, u, v, overlay, light, normal.x, normal.y, normal.z));
        }
    }
}

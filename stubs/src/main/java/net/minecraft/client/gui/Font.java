// Stand-in for Minecraft: Font, a fixed-width font (6 px a character, 9 px a line) whose drawn glyphs are kept, not rasterised.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    private static final int CHARACTER_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    public Font() {
    }

    /** width */
    public int m_92895_(String text) {
        return text.length() * CHARACTER_WIDTH;
    }

    /** plainSubstrByWidth: the longest prefix no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHARACTER_WIDTH)));
    }

    /** drawInBatch: lays the characters out from (x, y), y down; returns the x after the text. */
    public int m_271703_(String text, float x, float y, int argb, boolean shadow, Matrix4f pose, MultiBufferSource source, DisplayMode mode, int backgroundColor, int packedLight) {
        int color = (argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb;
        if (source instanceof MultiBufferSource.BufferSource capture) {
            for (int i = 0; i < text.length(); i++) {
                Vector3f corner = pose.transformPosition(x + i * CHARACTER_WIDTH, y, 0.0F, new Vector3f());
                capture.addGlyph(new MultiBufferSource.Glyph(String.valueOf(text.charAt(i)), corner.x, corner.y, corner.z, color, shadow, mode, packedLight));
            }
        }
        return (int) (x + m_92895_(text));
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}

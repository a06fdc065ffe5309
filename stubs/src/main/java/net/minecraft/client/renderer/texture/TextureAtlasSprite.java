// Stand-in for Minecraft: TextureAtlasSprite, one texture's rectangle (u0..u1, v0..v1) in an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public ResourceLocation name() {
        return name;
    }

    /** getU0 */
    public float m_118409_() {
        return u0;
    }

    /** getU1 */
    public float m_118410_() {
        return u1;
    }

    /** getV0 */
    public float m_118411_() {
        return v0;
    }

    /** getV1 */
    public float m_118412_() {
        return v1;
    }

    /** getU: pixel 0..16 across the sprite. */
    public float m_118367_(double px) {
        return u0 + (u1 - u0) * (float) px / 16.0F;
    }

    /** getV: pixel 0..16 down the sprite. */
    public float m_118393_(double px) {
        return v0 + (v1 - v0) * (float) px / 16.0F;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + ", u0=" + u0 + ", u1=" + u1 + ", v0=" + v0 + ", v1=" + v1 + "}";
    }
}

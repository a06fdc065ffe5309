// Stand-in for Minecraft: TextureAtlas, the block atlas; each texture gets the next cell of a grid 64 cells wide the first time it is asked for.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    private static final int CELLS_PER_ROW = 64;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas() {
    }

    public TextureAtlasSprite getSprite(ResourceLocation texture) {
        return sprites.computeIfAbsent(texture, name -> {
            int index = sprites.size();
            float cell = 1.0F / CELLS_PER_ROW;
            float u0 = (index % CELLS_PER_ROW) * cell;
            float v0 = (index / CELLS_PER_ROW) * cell;
            return new TextureAtlasSprite(name, u0, u0 + cell, v0, v0 + cell);
        });
    }
}

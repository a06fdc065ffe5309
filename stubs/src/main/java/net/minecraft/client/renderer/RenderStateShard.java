// Stand-in for Minecraft: RenderStateShard, named pieces of render state kept as plain data (no GL).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    /** RENDERTYPE_ENTITY_TRANSLUCENT_SHADER */
    protected static final ShaderStateShard f_173066_ = new ShaderStateShard("rendertype_entity_translucent");
    /** LIGHTNING_TRANSPARENCY */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> {}, () -> {});
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** LIGHTMAP */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    /** OVERLAY */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    /** LEQUAL_DEPTH_TEST */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    /** COLOR_WRITE */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    /** TRANSLUCENT_TARGET */
    protected static final OutputStateShard f_110125_ = new OutputStateShard("translucent_target", () -> {}, () -> {});

    protected final String name;
    /**
     * The setup and clear actions are stored but never run, since this stub has no
     * setupRenderState or clearRenderState, which in Minecraft run them around each draw.
     */
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shaderName) {
            // Takes the shader's name and puts it into the shard's name, unlike Minecraft, whose
            // ShaderStateShard takes a supplier of the compiled shader and is named just "shader".
            super("shader[" + shaderName + "]", () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public final boolean cull;

        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]", () -> {}, () -> {});
            this.cull = cull;
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public final boolean lightmap;

        public LightmapStateShard(boolean lightmap) {
            super("lightmap[" + lightmap + "]", () -> {}, () -> {});
            this.lightmap = lightmap;
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public final boolean overlay;

        public OverlayStateShard(boolean overlay) {
            super("overlay[" + overlay + "]", () -> {}, () -> {});
            this.overlay = overlay;
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public final int function;

        public DepthTestStateShard(String functionName, int function) {
            super("depth_test[" + functionName + "]", () -> {}, () -> {});
            this.function = function;
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public final boolean writeColor;
        public final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state[colour=" + writeColor + ", depth=" + writeDepth + "]", () -> {}, () -> {});
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("no_texture", () -> {}, () -> {});
        }

        protected EmptyTextureStateShard(String name) {
            super(name, () -> {}, () -> {});
        }

        /** The texture drawn with, or null for none. */
        public ResourceLocation texture() {
            // Null in this stub; Minecraft's texture shards give their texture only as an
            // Optional, through cutoutTexture.
            return null;
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;
        public final boolean blur;
        public final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
            this.texture = texture;
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        public ResourceLocation texture() {
            return texture;
        }
    }
}

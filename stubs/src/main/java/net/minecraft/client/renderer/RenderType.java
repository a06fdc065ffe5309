// Stand-in for Minecraft/Forge: RenderType, a named vertex format, draw mode and render state (plain data, no GL).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Concrete here, with a private constructor, unlike Minecraft, where RenderType is abstract,
 * create returns a CompositeRenderType subclass, and render types carry setup, clear and draw
 * steps that these ones lack.
 */
public class RenderType extends RenderStateShard {
    private static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", () -> {}, () -> {});
    private static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    /**
     * Cached per texture only, so each texture gets one type with affectsOutline true; in
     * Minecraft these caches are also keyed on an outline flag, and an overload of each factory
     * takes that flag.
     */
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        super(name, () -> {}, () -> {});
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.state = state;
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, location -> m_173215_("entity_cutout_no_cull", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard("rendertype_entity_cutout_no_cull"))
                        .m_173290_(new TextureStateShard(location, false, false))
                        .m_110685_(NO_TRANSPARENCY)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110691_(true)));
    }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, location -> m_173215_("entity_translucent", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new TextureStateShard(location, false, false))
                        .m_110685_(TRANSLUCENT_TRANSPARENCY)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110691_(true)));
    }

    /** create: public in Forge. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public CompositeState state() {
        return state;
    }

    @Override
    public String toString() {
        // Gives the name, with the texture in brackets when one is set, unlike Minecraft, where
        // the text holds the name and the whole composite state.
        return state == null || state.texture == null || state.texture.texture() == null ? name : name + "[" + state.texture.texture() + "]";
    }

    /** The shards of a render type; a shard left unset is null. */
    public static final class CompositeState {
        public final ShaderStateShard shader;
        public final EmptyTextureStateShard texture;
        public final TransparencyStateShard transparency;
        public final CullStateShard cull;
        public final LightmapStateShard lightmap;
        public final OverlayStateShard overlay;
        public final DepthTestStateShard depthTest;
        public final WriteMaskStateShard writeMask;
        public final OutputStateShard output;
        public final boolean affectsOutline;

        private CompositeState(CompositeStateBuilder builder, boolean affectsOutline) {
            this.shader = builder.shader;
            this.texture = builder.texture;
            this.transparency = builder.transparency;
            this.cull = builder.cull;
            this.lightmap = builder.lightmap;
            this.overlay = builder.overlay;
            this.depthTest = builder.depthTest;
            this.writeMask = builder.writeMask;
            this.output = builder.output;
            this.affectsOutline = affectsOutline;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "[" + shader + ", " + texture + ", " + transparency + ", " + cull + ", " + lightmap + ", " + overlay + ", " + depthTest + ", " + writeMask + ", " + output + ", outline=" + affectsOutline + "]";
        }

        /**
         * Shards left unset stay null, unlike Minecraft, whose builder starts each shard from a
         * default such as no texture, no transparency, culling on, the less-or-equal depth test,
         * colour and depth writes and the main target, and also has layering, texturing and line
         * shards.
         */
        public static final class CompositeStateBuilder {
            private ShaderStateShard shader;
            private EmptyTextureStateShard texture;
            private TransparencyStateShard transparency;
            private CullStateShard cull;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private DepthTestStateShard depthTest;
            private WriteMaskStateShard writeMask;
            private OutputStateShard output;

            private CompositeStateBuilder() {
            }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            /** setTextureState */
            public CompositeStateBuilder m_173290_(EmptyTextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            /** setCullState */
            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            /** setLightmapState */
            public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            /** setOverlayState */
            public CompositeStateBuilder m_110677_(OverlayStateShard overlay) {
                this.overlay = overlay;
                return this;
            }

            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            /** setOutputState */
            public CompositeStateBuilder m_110675_(OutputStateShard output) {
                this.output = output;
                return this;
            }

            /** createCompositeState */
            public CompositeState m_110691_(boolean affectsOutline) {
                return new CompositeState(this, affectsOutline);
            }
        }
    }
}

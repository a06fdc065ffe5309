// Stand-in for Minecraft: AbstractSoundInstance, the fields a sound instance keeps for the engine.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    /** sound */
    protected Sound f_119570_;
    protected final SoundSource source;
    protected final ResourceLocation location;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x */
    protected double f_119575_;
    /** y */
    protected double f_119576_;
    /** z */
    protected double f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    /** attenuation */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected final RandomSource random;

    protected AbstractSoundInstance(SoundEvent soundEvent, SoundSource source, RandomSource random) {
        this.location = soundEvent.getLocation();
        this.source = source;
        this.random = random;
    }

    /** getLocation */
    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    /** getSound */
    @Override
    public Sound m_5891_() {
        return f_119570_;
    }

    /** getSource */
    @Override
    public SoundSource m_8070_() {
        return source;
    }

    /** isLooping */
    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    /** getVolume */
    @Override
    public float m_7769_() {
        // Minecraft multiplies this field by a sample of the resolved sound's own volume; this
        // stub returns the field alone.
        return f_119573_;
    }
}

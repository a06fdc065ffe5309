// Stand-in for Minecraft: Sound, one entry of a sound event (a file or another event) with its settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.Weighted;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.SampledFloat;

/**
 * Holds one sound entry's location, volume, pitch, weight, type, stream, preload and attenuation
 * distance, but of these exposes only location, stream flag and weight, unlike Minecraft's Sound,
 * which also has getters for the others.
 */
public class Sound implements Weighted<Sound> {
    private final ResourceLocation location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final boolean preload;
    private final int attenuationDistance;

    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream,
            boolean preload, int attenuationDistance) {
        this.location = ResourceLocation.parse(location);
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.preload = preload;
        this.attenuationDistance = attenuationDistance;
    }

    /** getLocation */
    public ResourceLocation m_119787_() {
        return location;
    }

    /** shouldStream */
    public boolean m_119796_() {
        return stream;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public Sound getSound(RandomSource random) {
        return this;
    }

    @Override
    public String toString() {
        return "Sound[" + location + "]";
    }

    public enum Type {
        FILE,
        SOUND_EVENT
    }
}

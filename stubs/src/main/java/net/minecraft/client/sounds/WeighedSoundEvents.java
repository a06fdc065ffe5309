// Stand-in for Minecraft: WeighedSoundEvents, the weighted list of sounds one sound event may play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    @Nullable
    private final String subtitle;
    private final List<Weighted<Sound>> list = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, @Nullable String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    /** addSound */
    public void m_120451_(Weighted<Sound> sound) {
        list.add(sound);
    }

    /** Picks an entry by weight; null when the list is empty. */
    @Nullable
    public Sound getSound(RandomSource random) {
        int total = 0;
        for (Weighted<Sound> entry : list) {
            total += entry.getWeight();
        }
        if (list.isEmpty() || total <= 0) {
            return null;
        }
        int pick = random.m_188503_(total);
        for (Weighted<Sound> entry : list) {
            pick -= entry.getWeight();
            if (pick < 0) {
                return entry.getSound(random);
            }
        }
        return null;
    }
}

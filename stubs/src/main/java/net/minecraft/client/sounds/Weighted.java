// Stand-in for Minecraft: Weighted, an entry of a sound event with a weight for random picking.
package net.minecraft.client.sounds;

import net.minecraft.util.RandomSource;

public interface Weighted<T> {
    int getWeight();

    T getSound(RandomSource random);
}

// Stand-in for Minecraft: RandomSource, the game's random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() {
        return new JavaRandomSource(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextDouble */
    double m_188500_();

    /**
     * Wraps java.util.Random; Minecraft's create methods return its own LegacyRandomSource
     * instead.
     */
    final class JavaRandomSource implements RandomSource {
        private final Random random;

        private JavaRandomSource(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }
    }
}

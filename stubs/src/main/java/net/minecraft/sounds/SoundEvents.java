// Stand-in for Minecraft: SoundEvents, only the music disc events the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** MUSIC_DISC_13 */
    public static final SoundEvent f_12085_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music_disc.13"));
    /** MUSIC_DISC_CAT */
    public static final SoundEvent f_12140_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music_disc.cat"));
    /** MUSIC_DISC_BLOCKS */
    public static final SoundEvent f_12086_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music_disc.blocks"));
    /** MUSIC_DISC_CHIRP */
    public static final SoundEvent f_12141_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music_disc.chirp"));

    private SoundEvents() {
    }
}

/*
 * Holds a fixed table of four speaker tracks, each with a display name, a SoundEvent and a sound
 * id. Every lookup by index clamps the index to the table first, so any int is accepted. For
 * example, -3 gives the first track and 9 gives the fourth. getTrackCount and getRandomTrackIndex
 * both use the table length, so adding an entry changes both without other edits.
 */
package com.example.stagebox.speaker;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class StageBoxSpeakerTracks {
    /**
     * Order matters: a track's index is its position here, so reordering changes which track a
     * stored index names.
     */
    private static final SpeakerTrack[] TRACKS = {
            new SpeakerTrack(
                    Component.m_237113_("Disc 13"),
                    SoundEvents.f_12085_,
                    new ResourceLocation("minecraft", "music_disc.13")),
            new SpeakerTrack(
                    Component.m_237113_("Disc Cat"),
                    SoundEvents.f_12140_,
                    new ResourceLocation("minecraft", "music_disc.cat")),
            new SpeakerTrack(
                    Component.m_237113_("Disc Blocks"),
                    SoundEvents.f_12086_,
                    new ResourceLocation("minecraft", "music_disc.blocks")),
            new SpeakerTrack(
                    Component.m_237113_("Disc Chirp"),
                    SoundEvents.f_12141_,
                    new ResourceLocation("minecraft", "music_disc.chirp"))
    };

    private StageBoxSpeakerTracks() {
    }

    public static int getTrackCount() {
        return TRACKS.length;
    }

    public static int clampTrackIndex(int trackIndex) {
        // Limits the index to 0 through TRACKS.length - 1, which is 0 to 3 for the four tracks.
        // For example, 5 becomes 3.
        return Mth.m_14045_(trackIndex, 0, TRACKS.length - 1);
    }

    public static int getRandomTrackIndex(RandomSource random) {
        // Uses the table length as the bound, so the result follows the number of tracks.
        return random.m_188503_(TRACKS.length);
    }

    public static Component getTrackName(int trackIndex) {
        return TRACKS[clampTrackIndex(trackIndex)].name;
    }

    public static SoundEvent getTrackSound(int trackIndex) {
        return TRACKS[clampTrackIndex(trackIndex)].sound;
    }

    public static ResourceLocation getTrackSoundId(int trackIndex) {
        return TRACKS[clampTrackIndex(trackIndex)].soundId;
    }

    private record SpeakerTrack(Component name, SoundEvent sound, ResourceLocation soundId) {
    }
}

// Stand-in for Minecraft/Forge: SoundInstance, one playing of a sound as the sound engine reads it.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** resolve */
    @Nullable
    WeighedSoundEvents m_6775_(SoundManager soundManager);

    /** getSound */
    Sound m_5891_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** getVolume */
    float m_7769_();

    /** canStartSilent */
    default boolean m_7784_() {
        return false;
    }

    /** canPlaySound */
    default boolean m_7767_() {
        return true;
    }

    /** Forge: the stream a streaming sound plays; by default the sound's file from the sound buffers. */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.getStream(sound.m_119787_(), looping);
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}

// Stand-in for Minecraft: SoundManager, plays sound instances through a small sound engine that opens no device.
package net.minecraft.client.sounds;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine(this);

    /** play */
    public void m_120367_(SoundInstance instance) {
        soundEngine.play(instance);
    }

    /** stop */
    public void m_120399_(SoundInstance instance) {
        soundEngine.stop(instance);
    }

    /** Called by the host once every client tick. */
    public void tick() {
        soundEngine.tick();
    }

    public void stopAll() {
        soundEngine.stopAll();
    }

    public List<SoundEngine.Channel> channels() {
        return soundEngine.channels();
    }

    @Nullable
    public SoundEngine.Channel channel(SoundInstance instance) {
        return soundEngine.channel(instance);
    }

    public float getCategoryVolume(SoundSource source) {
        return soundEngine.getCategoryVolume(source);
    }

    public void setCategoryVolume(SoundSource source, float volume) {
        soundEngine.setCategoryVolume(source, volume);
    }
}

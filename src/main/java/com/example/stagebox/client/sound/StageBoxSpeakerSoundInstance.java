/*
 * Client-side tickable sound that plays one song file for a network of speaker blocks and keeps
 * its position in step with game time. m_6775_ attaches a fixed streamed Sound. getStream then
 * opens the song on a background executor through StageBoxOggAudioStream, which skips ahead to
 * resolveCurrentPlaybackTicks so playback can begin mid-song. m_7788_ recomputes the position,
 * stops at a known duration, and moves the sound to the emitter nearest the player. Its volume is
 * summed from the player's distances to all contributors. updateNetworkState replaces network and
 * timing data, and markFailed records the first failure from any thread and stops the sound.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class StageBoxSpeakerSoundInstance extends AbstractTickableSoundInstance {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final float FULL_VOLUME_RANGE_BLOCKS = 6.0F;
    private static final float MAX_HEARING_RANGE_BLOCKS = 128.0F;
    private static final float SOFT_VOLUME_KNEE = 2.0F;
    private static final float MAX_NETWORK_VOLUME = 3.0F;
    private static final ResourceLocation EXTERNAL_SOUND_ID = new ResourceLocation("stagebox", "external_stream");
    private static final SoundEvent EXTERNAL_SOUND_EVENT = SoundEvent.m_262824_(EXTERNAL_SOUND_ID);
    private static final Sound EXTERNAL_STREAM_SOUND = new Sound(EXTERNAL_SOUND_ID.toString(),
            ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F), 1, Sound.Type.FILE, true, false, 128);
    /**
     * Built once and returned from m_6775_ for every instance.
     */
    private static final WeighedSoundEvents EXTERNAL_SOUND_SET = createExternalSoundSet();

    private long audioNetworkId;
    private final BlockPos reportBlockPos;
    private final String songPath;
    private final int playbackRevision;
    /**
     * With hasPlayStartGameTime set, position is game time minus playStartGameTime; otherwise it
     * is fallbackStartTicks plus game time elapsed since fallbackLevelGameTime.
     */
    private long playStartGameTime;
    private boolean hasPlayStartGameTime;
    private long fallbackLevelGameTime;
    /**
     * Wall-clock anchor used only when no level is loaded.
     */
    private final long createdNanoTime;
    private int fallbackStartTicks;
    private int durationTicks;
    private int localPlaybackTicks;
    private float volumeScale;
    private List<BlockPos> speakerPositions;
    private List<BlockPos> contributorPositions;
    private boolean endedNaturally;
    /**
     * Volatile because the async task in getStream and the stream failure handler can write these
     * off the client thread.
     */
    private volatile boolean failed;
    private volatile String failureReason = "";

    public StageBoxSpeakerSoundInstance(long audioNetworkId, BlockPos reportBlockPos, String songPath, int startTicks,
            int durationTicks, int playbackRevision, long playStartGameTime, boolean hasPlayStartGameTime,
            long createdLevelGameTime, List<BlockPos> speakerPositions, List<BlockPos> contributorPositions,
            float volumeScale) {
        super(EXTERNAL_SOUND_EVENT, SoundSource.RECORDS, RandomSource.m_216327_());
        this.audioNetworkId = audioNetworkId;
        this.reportBlockPos = reportBlockPos.m_7949_();
        this.songPath = songPath;
        this.playbackRevision = playbackRevision;
        this.durationTicks = Math.max(0, durationTicks);
        // durationTicks is assigned first because the clamp reads it.
        this.fallbackStartTicks = this.clampPlaybackTicks(startTicks);
        this.playStartGameTime = playStartGameTime;
        this.hasPlayStartGameTime = hasPlayStartGameTime;
        this.fallbackLevelGameTime = createdLevelGameTime;
        this.createdNanoTime = System.nanoTime();
        this.localPlaybackTicks = this.fallbackStartTicks;
        this.speakerPositions = immutablePositions(speakerPositions);
        this.contributorPositions = immutablePositions(contributorPositions);
        this.volumeScale = Math.max(0.0F, volumeScale);
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119573_ = 0.0F;
        this.f_119574_ = 1.0F;
        // No built-in attenuation; loudness comes only from calculateNetworkVolume.
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        // Position and volume are set before the sound is first played.
        this.updatePositionAndVolume();
    }

    private static WeighedSoundEvents createExternalSoundSet() {
        WeighedSoundEvents soundSet = new WeighedSoundEvents(EXTERNAL_SOUND_ID, null);
        soundSet.m_120451_(EXTERNAL_STREAM_SOUND);
        return soundSet;
    }

    public void stopPlayback() {
        this.m_119609_();
    }

    public String getSongPath() {
        return this.songPath;
    }

    public int getPlaybackRevision() {
        return this.playbackRevision;
    }

    public boolean hasEndedNaturally() {
        return this.endedNaturally;
    }

    public boolean hasFailed() {
        return this.failed;
    }

    public String getFailureReason() {
        return this.failureReason;
    }

    public boolean matchesPlaybackSession(String songPath, int playbackRevision) {
        return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
    }

    public boolean containsSpeaker(BlockPos blockPos) {
        return this.speakerPositions.contains(blockPos);
    }

    public boolean hasAnySpeaker(List<BlockPos> blockPositions) {
        // Set lookup keeps this linear in the input size; an empty input returns false.
        Set<BlockPos> currentSpeakers = new HashSet<>(this.speakerPositions);
        for (BlockPos blockPos : blockPositions) {
            if (currentSpeakers.contains(blockPos)) {
                return true;
            }
        }
        return false;
    }

    public void updateNetworkState(long audioNetworkId, List<BlockPos> speakerPositions,
            List<BlockPos> contributorPositions, float volumeScale, int targetPlaybackTicks, int durationTicks,
            long playStartGameTime, boolean hasPlayStartGameTime) {
        this.audioNetworkId = audioNetworkId;
        this.speakerPositions = immutablePositions(speakerPositions);
        this.contributorPositions = immutablePositions(contributorPositions);
        this.volumeScale = Math.max(0.0F, volumeScale);
        this.durationTicks = Math.max(0, durationTicks);
        this.fallbackStartTicks = this.clampPlaybackTicks(targetPlaybackTicks);
        // The fallback clock restarts now at the target, so without a start game time playback
        // continues from targetPlaybackTicks.
        this.fallbackLevelGameTime = this.getCurrentGameTime();
        this.playStartGameTime = playStartGameTime;
        this.hasPlayStartGameTime = hasPlayStartGameTime;
        this.localPlaybackTicks = this.fallbackStartTicks;
        this.updatePositionAndVolume();
    }

    public void failPlayback(String reason, Throwable exception) {
        this.markFailed(reason, exception);
    }

    public WeighedSoundEvents m_6775_(SoundManager soundManager) {
        // Also stores the shared Sound in f_119570_ as a side effect.
        this.f_119570_ = EXTERNAL_STREAM_SOUND;
        return EXTERNAL_SOUND_SET;
    }

    public boolean m_7784_() {
        return true;
    }

    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Runs on the executor from Util.m_183991_; a missing file or open error yields an empty
        // stream and marks the instance failed instead of completing the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            Path songFile = StageBoxMusicLibrary.resolveSongFile(this.songPath);
            if (songFile == null || !Files.isRegularFile(songFile)) {
                return this.failStream("Missing .ogg file for " + this.songPath, null);
            }
            InputStream input = null;

            try {
                input = Files.newInputStream(songFile);
                // A method reference, not a number, so the skip target keeps moving with game time
                // while decoding catches up.
                return new StageBoxOggAudioStream(input, this::resolveCurrentPlaybackTicks, failure -> {
                    this.markFailed("Could not stream .ogg file " + songFile, failure);
                });
            } catch (IOException | RuntimeException exception) {
                // The input opened here must be closed here when the wrapper cannot be built.
                closeQuietly(input);
                return this.failStream("Could not open .ogg file " + songFile, exception);
            }
        }, Util.m_183991_());
    }

    public void m_7788_() {
        Level level = Minecraft.m_91087_().f_91073_;
        // No level or a recorded failure stops the sound.
        if (level == null || this.failed) {
            this.m_119609_();
            return;
        }

        this.localPlaybackTicks = this.resolveCurrentPlaybackTicks();
        // Duration 0 means unknown, and such a sound never ends here; with 2400, reaching 2400
        // (the clamp caps it there) sets endedNaturally.
        if (this.durationTicks > 0 && this.localPlaybackTicks >= this.durationTicks) {
            this.endedNaturally = true;
            this.m_119609_();
            return;
        }
        this.updatePositionAndVolume();
    }

    private int resolveCurrentPlaybackTicks() {
        long currentGameTime = this.getCurrentGameTime();
        // Start at game time 1000, now 1600: position 600. Without a start time,
        // fallbackStartTicks 200 set at game time 1500 gives 200 + 100 = 300.
        long elapsedTicks = this.hasPlayStartGameTime ? currentGameTime - this.playStartGameTime
                : this.fallbackStartTicks + (currentGameTime - this.fallbackLevelGameTime);
        return this.clampPlaybackTicks(safeTickCount(elapsedTicks));
    }

    private long getCurrentGameTime() {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            return level.m_46467_();
        }
        // With no level, game time is extrapolated from wall time since creation.
        return this.fallbackLevelGameTime + this.estimateElapsedTicksFromNanos();
    }

    // One tick is 50 ms.
    private long estimateElapsedTicksFromNanos() {
        long elapsedNanos = Math.max(0L, System.nanoTime() - this.createdNanoTime);
        // 1.26 s is 1_260_000_000 ns, or 25.2, rounded to 25 ticks.
        return Math.max(0L, Math.round(elapsedNanos / 50_000_000.0D));
    }

    private int clampPlaybackTicks(int playbackTicks) {
        if (this.durationTicks > 0) {
            // With a known duration the result lies in 0..duration, so the end check in the tick
            // can see the end. With duration 0 only negatives are clamped.
            return Math.max(0, Math.min(playbackTicks, this.durationTicks));
        }
        return Math.max(0, playbackTicks);
    }

    private static int safeTickCount(long elapsedTicks) {
        if (elapsedTicks <= 0L) {
            return 0;
        }
        // Caps at Integer.MAX_VALUE instead of wrapping when the long does not fit.
        return elapsedTicks >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) elapsedTicks;
    }

    private void updatePositionAndVolume() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        Level level = minecraft.f_91073_;

        Vec3 soundPosition = this.resolveEmitterPosition(level, player);
        this.f_119575_ = soundPosition.f_82479_;
        this.f_119576_ = soundPosition.f_82480_;
        this.f_119577_ = soundPosition.f_82481_;
        this.f_119573_ = this.calculateNetworkVolume(level, player);
    }

    private Vec3 resolveEmitterPosition(Level level, LocalPlayer player) {
        // Contributors are preferred; speakers are used only when no contributor is listed, and
        // the report block when both lists are empty.
        List<BlockPos> emitterPositions = this.contributorPositions.isEmpty() ? this.speakerPositions
                : this.contributorPositions;
        if (emitterPositions.isEmpty()) {
            return resolveSpeakerCenter(level, this.reportBlockPos);
        }

        BlockPos closestSpeaker = emitterPositions.get(0);
        // Without a player, the first listed position is used.
        if (player != null) {
            double closestDistanceSqr = Double.MAX_VALUE;
            for (BlockPos speakerPos : emitterPositions) {
                Vec3 speakerCenter = resolveSpeakerCenter(level, speakerPos);
                double distanceSqr = player.m_20238_(speakerCenter);
                if (distanceSqr < closestDistanceSqr) {
                    closestDistanceSqr = distanceSqr;
                    closestSpeaker = speakerPos;
                }
            }
        }
        return resolveSpeakerCenter(level, closestSpeaker);
    }

    private float calculateNetworkVolume(Level level, LocalPlayer player) {
        // No player or no contributors means volume 0, even when speakers are listed.
        if (player == null || this.contributorPositions.isEmpty()) {
            return 0.0F;
        }

        float networkVolume = 0.0F;
        for (BlockPos speakerPos : this.contributorPositions) {
            networkVolume += calculateDistanceVolume(player, resolveSpeakerCenter(level, speakerPos));
        }
        // Contributors at 3, 6 and 67 blocks give 1 + 1 + 0.5 = 2.5 raw, softened to 2.25; a
        // volumeScale of 0.8 makes 1.8.
        return this.volumeScale * limitNetworkVolume(networkVolume);
    }

    // Volume above the knee grows at half rate and is capped.
    private static float limitNetworkVolume(float rawVolume) {
        if (rawVolume <= SOFT_VOLUME_KNEE) {
            return Math.max(0.0F, rawVolume);
        }

        float softenedVolume = SOFT_VOLUME_KNEE + ((rawVolume - SOFT_VOLUME_KNEE)
                * 0.5F);
        // Raw 4 gives 2 + 1 = 3, the cap, so anything at or above 4 ends up at 3.
        return Math.min(MAX_NETWORK_VOLUME, softenedVolume);
    }

    private static Vec3 resolveSpeakerCenter(Level level, BlockPos speakerPos) {
        // Unloaded blocks, or blocks without FACING, default to north; the center is then raised
        // 0.2 blocks.
        Direction facing = Direction.NORTH;
        if (level != null && level.m_46805_(speakerPos)) {
            BlockState blockState = level.m_8055_(speakerPos);
            if (blockState.m_61138_(StageBoxSpeakerBlock.FACING)) {
                facing = blockState.m_61143_(StageBoxSpeakerBlock.FACING);
            }
        }

        Vec3 center = StageBoxSpeakerBlock.getSpeakerCenter(speakerPos, facing);
        return new Vec3(center.f_82479_, center.f_82480_ + 0.2D, center.f_82481_);
    }

    private static float calculateDistanceVolume(LocalPlayer player, Vec3 speakerCenter) {
        double distanceSqr = player.m_20238_(speakerCenter);
        float distance = (float) Math.sqrt(distanceSqr);

        if (distance <= FULL_VOLUME_RANGE_BLOCKS) {
            return 1.0F;
        }

        if (distance >= MAX_HEARING_RANGE_BLOCKS) {
            return 0.0F;
        }

        // Linear from 1 at 6 blocks to 0 at 128: at 36.5 blocks progress is 30.5 / 122 = 0.25, so
        // volume 0.75.
        float progress = (distance - FULL_VOLUME_RANGE_BLOCKS)
                / (MAX_HEARING_RANGE_BLOCKS - FULL_VOLUME_RANGE_BLOCKS);
        return 1.0F - progress;
    }

    private AudioStream failStream(String reason, Throwable exception) {
        this.markFailed(reason, exception);
        return StageBoxOggAudioStream.empty();
    }

    private void markFailed(String reason, Throwable exception) {
        // Only the first reason is kept and logged; m_119609_ is still called on every call.
        if (!this.failed) {
            this.failed = true;
            this.failureReason = reason;
            if (exception == null) {
                LOGGER.warn("StageBox speaker playback failed: {}", reason);
            } else {
                LOGGER.warn("StageBox speaker playback failed: {}", reason, exception);
            }
        }
        this.m_119609_();
    }

    private static List<BlockPos> immutablePositions(List<BlockPos> positions) {
        // Stream.toList gives an unmodifiable list, so the stored positions cannot be altered
        // through it.
        return positions.stream().map(BlockPos::m_7949_).toList();
    }

    private static void closeQuietly(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException ignored) {
        }
    }
}

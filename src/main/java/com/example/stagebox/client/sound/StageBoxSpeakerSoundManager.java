/*
 * Drives client-side playback for wired groups of StageBox speakers, once per call to tick. Each
 * tick groups the loaded speakers by audio network id and picks one canonical speaker per group to
 * describe the song, revision, timing and volume. It then updates, adopts, starts or stops one
 * sound instance per network. Three static maps shared by all methods hold the state: the live
 * sound per network, playbacks that failed and are not retried, and short local suppressions made
 * by stopSpeaker. clearAll empties all three, and tick calls it when there is no level or sound
 * manager.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.network.SpeakerPlaybackErrorPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class StageBoxSpeakerSoundManager {
    /**
     * Length of a local stop in game ticks: a speaker stopped at game time 1000 stays silent for
     * the same song and revision until game time 1040.
     */
    private static final int LOCAL_SUPPRESSION_TICKS = 40;
    /**
     * Live sound per audio network id, with at most one sound per network; an entry is removed
     * whenever its sound is stopped here.
     */
    private static final Map<Long, StageBoxSpeakerSoundInstance> ACTIVE_SOUNDS = new HashMap<>();
    /**
     * Network ids whose current song and revision failed to play. syncNetwork keeps those networks
     * silent until the song or revision changes, so a failure is reported once rather than on
     * every tick.
     */
    private static final Map<Long, FailedPlayback> FAILED_PLAYBACKS = new HashMap<>();
    /**
     * Networks stopped locally by stopSpeaker, each with the song, the revision and the game time
     * at which the suppression ends.
     */
    private static final Map<Long, LocalSuppression> SUPPRESSED_PLAYBACKS = new HashMap<>();

    private StageBoxSpeakerSoundManager() {
    }

    /**
     * Builds the network groups and syncs each one. It then stops and drops any sound whose
     * instance reports stopped or whose network produced no group this tick, such as a network
     * that no longer wants playback.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level or sound manager nothing can play, so all state is dropped, including
        // failures and suppressions.
        if (level == null || minecraft.m_91106_() == null) {
            clearAll();
            return;
        }

        Map<Long, SpeakerNetworkGroup> networkGroups = collectNetworkGroups(level);
        Set<Long> syncedNetworks = new HashSet<>();
        for (SpeakerNetworkGroup group : networkGroups.values()) {
            syncNetwork(minecraft, group);
            syncedNetworks.add(group.networkId());
        }

        // An explicit iterator is used because entries are removed while the map is walked.
        Iterator<Map.Entry<Long, StageBoxSpeakerSoundInstance>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, StageBoxSpeakerSoundInstance> entry = iterator.next();
            StageBoxSpeakerSoundInstance soundInstance = entry.getValue();
            if (soundInstance.m_7801_() || !syncedNetworks.contains(entry.getKey())) {
                soundInstance.stopPlayback();
                minecraft.m_91106_().m_120399_(soundInstance);
                iterator.remove();
            }
        }
    }

    /**
     * Stops the network containing the given speaker and suppresses it locally, so the next tick
     * does not restart the same song from server state that still says it is playing. It first
     * looks for an active sound containing the position; otherwise it works out the network id
     * from the speaker block entity at that position, if there is one.
     */
    public static void stopSpeaker(BlockPos blockPos) {
        Long networkId = findActiveNetworkForSpeaker(blockPos);
        if (networkId == null) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ != null
                    && minecraft.f_91073_.m_7702_(blockPos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
                networkId = resolveClientAudioNetworkId(minecraft.f_91073_, speakerBlockEntity);
            }
        }
        // The suppression must be recorded before stopNetwork, because it reads the song and
        // revision from the sound while it is still registered.
        if (networkId != null) {
            suppressCurrentPlayback(networkId);
            stopNetwork(networkId);
        }
    }

    /**
     * Stops every live sound and forgets all failures and suppressions. The maps are cleared even
     * when there is no sound manager to stop sounds through.
     */
    public static void clearAll() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91106_() != null) {
            for (StageBoxSpeakerSoundInstance soundInstance : ACTIVE_SOUNDS.values()) {
                soundInstance.stopPlayback();
                minecraft.m_91106_().m_120399_(soundInstance);
            }
        }
        ACTIVE_SOUNDS.clear();
        FAILED_PLAYBACKS.clear();
        SUPPRESSED_PLAYBACKS.clear();
    }

    /**
     * Buckets the loaded speakers by network id and keeps only the networks that yield a playable
     * group. Networks left out here have their sounds stopped by tick.
     */
    private static Map<Long, SpeakerNetworkGroup> collectNetworkGroups(ClientLevel level) {
        Map<Long, List<StageBoxSpeakerBlockEntity>> speakersByNetwork = new HashMap<>();
        for (StageBoxSpeakerBlockEntity speakerBlockEntity : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            long networkId = resolveClientAudioNetworkId(level, speakerBlockEntity);
            speakersByNetwork.computeIfAbsent(networkId, ignored -> new ArrayList<>()).add(speakerBlockEntity);
        }

        Map<Long, SpeakerNetworkGroup> networkGroups = new HashMap<>();
        for (Map.Entry<Long, List<StageBoxSpeakerBlockEntity>> entry : speakersByNetwork.entrySet()) {
            SpeakerNetworkGroup group = SpeakerNetworkGroup.create(entry.getKey(), entry.getValue());
            if (group != null) {
                networkGroups.put(entry.getKey(), group);
            }
        }
        return networkGroups;
    }

    /**
     * Uses the speaker's own audio network id when it has one. Otherwise it uses the packed
     * position of the root of its loaded wire network, so every speaker under the same root shares
     * one key.
     */
    private static long resolveClientAudioNetworkId(ClientLevel level, StageBoxSpeakerBlockEntity speakerBlockEntity) {
        if (speakerBlockEntity.hasAudioNetworkId()) {
            return speakerBlockEntity.getAudioNetworkId();
        }
        return StageBoxSpeakerWireNetwork.findLoadedSpeakerNetwork(level, speakerBlockEntity.m_58899_()).rootPos().m_121878_();
    }

    /**
     * Works through these steps in order: honour a local suppression, honour a remembered failure,
     * adopt a matching sound from another key, report a sound that failed, update a sound already
     * playing this session, or start a fresh one.
     */
    private static void syncNetwork(Minecraft minecraft, SpeakerNetworkGroup group) {
        LocalSuppression suppressedPlayback = SUPPRESSED_PLAYBACKS.get(group.networkId());
        if (suppressedPlayback != null) {
            long currentGameTime = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
            // An expired suppression is dropped and the network syncs normally. A live one that
            // matches the song and revision keeps the network stopped. A live one for a different
            // song or revision is dropped.
            if (suppressedPlayback.isExpired(currentGameTime)) {
                SUPPRESSED_PLAYBACKS.remove(group.networkId());
            } else if (suppressedPlayback.matches(group.songPath(), group.playbackRevision())) {
                stopNetwork(group.networkId());
                return;
            } else {
                SUPPRESSED_PLAYBACKS.remove(group.networkId());
            }
        }

        FailedPlayback failedPlayback = FAILED_PLAYBACKS.get(group.networkId());
        if (failedPlayback != null) {
            // The same song and revision as the failure keeps the network silent. Any change
            // clears the failure and allows a new attempt.
            if (failedPlayback.matches(group.songPath(), group.playbackRevision())) {
                stopNetwork(group.networkId());
                return;
            }
            FAILED_PLAYBACKS.remove(group.networkId());
        }

        StageBoxSpeakerSoundInstance existingSound = ACTIVE_SOUNDS.get(group.networkId());
        if (existingSound == null) {
            // When no sound is stored under this key, a sound under another key is moved over if
            // it plays the same song and revision and shares a speaker position. That sound then
            // carries on instead of restarting.
            Long existingNetworkId = findAdoptableSoundKey(group);
            if (existingNetworkId != null) {
                existingSound = ACTIVE_SOUNDS.remove(existingNetworkId);
                ACTIVE_SOUNDS.put(group.networkId(), existingSound);
            }
        }

        // A sound that reports failure is recorded, stopped and reported rather than updated.
        if (existingSound != null && existingSound.hasFailed()) {
            handlePlaybackFailure(minecraft, group, existingSound);
            return;
        }

        // For the same live session, only the positions, contributors, volume and timing are
        // pushed to the existing sound, so playback stays continuous.
        if (existingSound != null && !existingSound.m_7801_()
                && existingSound.matchesPlaybackSession(group.songPath(), group.playbackRevision())) {
            existingSound.updateNetworkState(
                    group.networkId(),
                    group.speakerPositions(),
                    group.contributorPositions(),
                    group.volumeScale(),
                    group.targetPlaybackTicks(),
                    group.durationTicks(),
                    group.playStartGameTime(),
                    group.hasPlayStartGameTime());
            return;
        }

        // Anything still under this key belongs to another session or has stopped, so it is
        // removed before the new sound is created.
        stopNetwork(group.networkId());
        long clientGameTime = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
        StageBoxSpeakerSoundInstance soundInstance = new StageBoxSpeakerSoundInstance(
                group.networkId(),
                group.reportBlockPos(),
                group.songPath(),
                group.targetPlaybackTicks(),
                group.durationTicks(),
                group.playbackRevision(),
                group.playStartGameTime(),
                group.hasPlayStartGameTime(),
                clientGameTime,
                group.speakerPositions(),
                group.contributorPositions(),
                group.volumeScale());
        // The sound is stored only once play returns. If play throws, the instance is marked
        // failed and takes the usual failure path, so this song and revision are not retried.
        try {
            minecraft.m_91106_().m_120367_(soundInstance);
            ACTIVE_SOUNDS.put(group.networkId(), soundInstance);
        } catch (RuntimeException exception) {
            soundInstance.failPlayback("Could not start StageBox speaker network sound", exception);
            handlePlaybackFailure(minecraft, group, soundInstance);
        }
    }

    /**
     * Returns the first other key whose sound is not stopped, matches this session and shares at
     * least one speaker position. With several candidates, the map's iteration order decides which
     * one is returned.
     */
    private static Long findAdoptableSoundKey(SpeakerNetworkGroup group) {
        for (Map.Entry<Long, StageBoxSpeakerSoundInstance> entry : ACTIVE_SOUNDS.entrySet()) {
            if (entry.getKey().equals(group.networkId())) {
                continue;
            }

            StageBoxSpeakerSoundInstance soundInstance = entry.getValue();
            if (!soundInstance.m_7801_()
                    && soundInstance.matchesPlaybackSession(group.songPath(), group.playbackRevision())
                    && soundInstance.hasAnySpeaker(group.speakerPositions())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the first network whose live sound includes the position, or null when none does.
     */
    private static Long findActiveNetworkForSpeaker(BlockPos blockPos) {
        for (Map.Entry<Long, StageBoxSpeakerSoundInstance> entry : ACTIVE_SOUNDS.entrySet()) {
            if (entry.getValue().containsSpeaker(blockPos)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The entry is removed from the map before its sound is stopped.
     */
    private static void stopNetwork(long networkId) {
        Minecraft minecraft = Minecraft.m_91087_();
        StageBoxSpeakerSoundInstance existing = ACTIVE_SOUNDS.remove(networkId);
        if (existing != null && minecraft.m_91106_() != null) {
            existing.stopPlayback();
            minecraft.m_91106_().m_120399_(existing);
        }
    }

    /**
     * Only a network with an active sound can be suppressed. The suppression copies that sound's
     * song and revision and ends LOCAL_SUPPRESSION_TICKS after the current game time.
     */
    private static void suppressCurrentPlayback(long networkId) {
        StageBoxSpeakerSoundInstance existing = ACTIVE_SOUNDS.get(networkId);
        if (existing == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        long currentGameTime = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
        SUPPRESSED_PLAYBACKS.put(networkId, new LocalSuppression(
                existing.getSongPath(),
                existing.getPlaybackRevision(),
                currentGameTime + LOCAL_SUPPRESSION_TICKS));
    }

    /**
     * Records the failure before stopping, so later ticks stay silent for this song and revision.
     * It then tells the player and, when there is a server connection, sends the report position,
     * song and revision to the server.
     */
    private static void handlePlaybackFailure(
            Minecraft minecraft,
            SpeakerNetworkGroup group,
            StageBoxSpeakerSoundInstance soundInstance) {
        FAILED_PLAYBACKS.put(group.networkId(), new FailedPlayback(
                soundInstance.getSongPath(),
                soundInstance.getPlaybackRevision()));
        stopNetwork(group.networkId());
        notifyPlaybackFailure(minecraft, soundInstance);
        if (minecraft.m_91403_() != null) {
            StageBoxNetwork.CHANNEL.sendToServer(new SpeakerPlaybackErrorPacket(
                    group.reportBlockPos(),
                    soundInstance.getSongPath(),
                    soundInstance.getPlaybackRevision()));
        }
    }

    /**
     * Shows a message with the song's display name to the local player; it does nothing when there
     * is no player.
     */
    private static void notifyPlaybackFailure(Minecraft minecraft, StageBoxSpeakerSoundInstance soundInstance) {
        if (minecraft.f_91074_ == null) {
            return;
        }

        String songName = StageBoxMusicLibrary.getSongDisplayName(soundInstance.getSongPath());
        minecraft.f_91074_.m_5661_(
                Component.m_237113_("StageBox: Khong phat duoc \"" + songName + "\". Da dung loa."),
                true);
    }

    /**
     * Picks the speaker with the newest playback state, skipping null and removed entries, and
     * returns null when none remain.
     */
    private static StageBoxSpeakerBlockEntity resolveCanonicalSpeaker(List<StageBoxSpeakerBlockEntity> speakers) {
        StageBoxSpeakerBlockEntity canonical = null;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker == null || speaker.m_58901_()) {
                continue;
            }

            if (canonical == null || isNewerPlaybackState(speaker, canonical)) {
                canonical = speaker;
            }
        }
        return canonical;
    }

    /**
     * Orders by higher revision, then by wanting playback, then by a set song over an empty one,
     * then by the lower position. When both songs are set but differ, the candidate never wins, so
     * the earlier speaker in list order stays. Example: with equal revisions, both wanting
     * playback and the same song, a candidate at y 3 beats a current speaker at y 5.
     */
    private static boolean isNewerPlaybackState(
            StageBoxSpeakerBlockEntity candidate,
            StageBoxSpeakerBlockEntity current) {
        if (candidate.getPlaybackRevision() != current.getPlaybackRevision()) {
            return candidate.getPlaybackRevision() > current.getPlaybackRevision();
        }
        if (candidate.wantsPlayback() != current.wantsPlayback()) {
            return candidate.wantsPlayback();
        }
        if (!candidate.getPlayingSongPath().equals(current.getPlayingSongPath())) {
            return !candidate.getPlayingSongPath().isEmpty() && current.getPlayingSongPath().isEmpty();
        }
        return compareBlockPos(candidate.m_58899_(), current.m_58899_()) < 0;
    }

    /**
     * Compares y first, then x, then z, so (10, 3, 0) sorts before (0, 5, 0) because its y is
     * lower.
     */
    private static int compareBlockPos(BlockPos first, BlockPos second) {
        int yCompare = Integer.compare(first.m_123342_(), second.m_123342_());
        if (yCompare != 0) {
            return yCompare;
        }

        int xCompare = Integer.compare(first.m_123341_(), second.m_123341_());
        if (xCompare != 0) {
            return xCompare;
        }

        return Integer.compare(first.m_123343_(), second.m_123343_());
    }

    /**
     * Identifies a failed session by song and revision only, so a change to either no longer
     * matches.
     */
    private record FailedPlayback(String songPath, int playbackRevision) {
        private boolean matches(String songPath, int playbackRevision) {
            return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
        }
    }

    private record LocalSuppression(String songPath, int playbackRevision, long expiresGameTime) {
        private boolean matches(String songPath, int playbackRevision) {
            return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
        }

        /**
         * The suppression is already expired on its end tick: with an end of 1040, a time of 1040
         * is expired.
         */
        private boolean isExpired(long currentGameTime) {
            return currentGameTime >= expiresGameTime;
        }
    }

    /**
     * Snapshot of one network for a single tick. It holds the canonical speaker's song, timing,
     * revision and volume, every speaker position, the contributing positions, and the canonical
     * position used for error reports.
     */
    private record SpeakerNetworkGroup(
            long networkId,
            String songPath,
            int targetPlaybackTicks,
            int durationTicks,
            int playbackRevision,
            long playStartGameTime,
            boolean hasPlayStartGameTime,
            float volumeScale,
            List<BlockPos> speakerPositions,
            List<BlockPos> contributorPositions,
            BlockPos reportBlockPos) {

        /**
         * Returns null when the network should be silent. That happens when there is no canonical
         * speaker, the canonical speaker has no song or does not want playback, the known duration
         * has been reached, or no speaker is both active and wanting playback.
         */
        private static SpeakerNetworkGroup create(long networkId, List<StageBoxSpeakerBlockEntity> speakers) {
            StageBoxSpeakerBlockEntity canonical = resolveCanonicalSpeaker(speakers);
            if (canonical == null || !canonical.wantsPlayback() || canonical.getPlayingSongPath().isEmpty()) {
                return null;
            }

            int durationTicks = resolveDurationTicks(speakers, canonical);
            int targetPlaybackTicks = canonical.getSynchronizedPlaybackTicks();
            // Plays while the duration is unknown (0 or less) or the target is still before it.
            // With a duration of 2400 ticks, a target of 2399 plays and a target of 2400 gives no
            // group.
            if (durationTicks <= 0 || targetPlaybackTicks < durationTicks) {
                List<BlockPos> speakerPositions = new ArrayList<>();
                List<BlockPos> contributorPositions = new ArrayList<>();
                // Every speaker that has not been removed gets a position in the group, but only
                // active speakers that want playback count as contributors.
                for (StageBoxSpeakerBlockEntity speaker : speakers) {
                    if (speaker == null || speaker.m_58901_()) {
                        continue;
                    }

                    BlockPos speakerPos = speaker.m_58899_().m_7949_();
                    speakerPositions.add(speakerPos);
                    if (speaker.isActive() && speaker.wantsPlayback()) {
                        contributorPositions.add(speakerPos);
                    }
                }
                if (contributorPositions.isEmpty()) {
                    return null;
                }
                return new SpeakerNetworkGroup(
                        networkId,
                        canonical.getPlayingSongPath(),
                        targetPlaybackTicks,
                        durationTicks,
                        canonical.getPlaybackRevision(),
                        canonical.getPlayStartGameTime(),
                        canonical.hasPlayStartGameTime(),
                        canonical.getVolumeScale(),
                        List.copyOf(speakerPositions),
                        List.copyOf(contributorPositions),
                        canonical.m_58899_().m_7949_());
            }
            return null;
        }

        /**
         * Starts from the canonical duration and takes the largest among speakers that want
         * playback on the same revision and song. Example: a canonical duration of 0 and another
         * matching speaker at 2400 gives 2400.
         */
        private static int resolveDurationTicks(List<StageBoxSpeakerBlockEntity> speakers,
                StageBoxSpeakerBlockEntity canonical) {
            int durationTicks = canonical.getPlayingDurationTicks();
            for (StageBoxSpeakerBlockEntity speaker : speakers) {
                if (speaker == null || !speaker.wantsPlayback()) {
                    continue;
                }
                if (speaker.getPlaybackRevision() != canonical.getPlaybackRevision()
                        || !speaker.getPlayingSongPath().equals(canonical.getPlayingSongPath())) {
                    continue;
                }
                durationTicks = Math.max(durationTicks, speaker.getPlayingDurationTicks());
            }
            return durationTicks;
        }
    }
}

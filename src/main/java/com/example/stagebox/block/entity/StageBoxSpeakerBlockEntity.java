/*
 * Keeps a speaker block's song selection, playback clock and volume, and keeps all speakers joined
 * by wires playing the same song at the same position. Playback time is stored as a start game
 * time, and the position is recomputed each tick as current game time minus that start instead of
 * being counted up. The ...ForConnectedNetwork methods build one NetworkPlaybackState and force it
 * onto every connected speaker. serverTick then advances the clock, auto-pauses when no player is
 * in range, moves to the next song at the end, and reconciles the network after wiring changes and
 * loads. The speaker at the lowest position acts as master: its position gives the shared audio
 * network id, and it runs end-of-song advancing and wins ties between equal states. The entity
 * also relays stage light and LED screen settings to connected devices and exposes its state to
 * the menu through integer data slots.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class StageBoxSpeakerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Radius around the speaker center used by hasNearbyPlayers, where it is squared (128 * 128 =
     * 16384) and compared with each player's m_20238_ value.
     */
    public static final int SPEAKER_RANGE_BLOCKS = 128;
    /**
     * Equals the highest index handled in m_6413_ plus one, so slots 0 through 25 are reachable.
     */
    public static final int DATA_SLOT_COUNT = 26;
    /**
     * Every loaded speaker, held with weak keys; onLoad adds and m_7651_ removes. Iterating a
     * synchronized set still needs the set's own lock, which getLoadedSpeakers takes.
     */
    private static final Set<StageBoxSpeakerBlockEntity> LOADED_SPEAKERS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * While playing and active, serverTick calls syncState only when the playback tick is a
     * multiple of this value, for example at 0, 20 and 40.
     */
    private static final int SERVER_SYNC_INTERVAL_TICKS = 20;
    /**
     * Used twice: as the delay between scheduling and running a load resync, and as the window in
     * claimLoadResync. With 1, a second claim in the same game tick is refused and a claim one
     * tick later is allowed.
     */
    private static final int LOAD_RESYNC_DEBOUNCE_TICKS = 1;
    /**
     * Sentinel for "no start time"; getElapsedPlaybackTicks then falls back to the stored
     * playbackTicks.
     */
    private static final long PLAY_START_UNSET = Long.MIN_VALUE;
    /**
     * Sentinel for "no id assigned"; getAudioNetworkId then falls back to the value from this
     * entity's own position.
     */
    private static final long AUDIO_NETWORK_UNSET = Long.MIN_VALUE;
    /**
     * Per level, maps a network master's position key to the game time of its last load resync.
     * The outer map and each inner map are touched only while the outer map's lock is held.
     */
    private static final Map<Level, Map<Long, Long>> LAST_LOAD_RESYNC_TICKS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * What the menu has chosen. It can differ from the playing fields until a play call copies it
     * across.
     */
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    /**
     * The song actually being played. stopPlayback leaves it set, so a later seek still has a
     * song; an empty value stops the clock logic in serverTick.
     */
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    private int volumePercent = 100;
    /**
     * Last computed position in ticks. It is authoritative only while playStartGameTime is unset;
     * otherwise it is recomputed from the start time.
     */
    private int playbackTicks;
    /**
     * Zero means the length is unknown. clampPlaybackTicks then applies no upper limit, and the
     * end-of-song check in serverTick never fires.
     */
    private int playingDurationTicks;
    /**
     * Raised on each play and stop, and on a seek while playing. The highest revision decides
     * which speaker's state wins on a network.
     */
    private int playbackRevision;
    /**
     * Game time at which position zero would have been. For example, starting 200 ticks in at game
     * time 1000 stores 800.
     */
    private long playStartGameTime = PLAY_START_UNSET;
    private long audioNetworkId = AUDIO_NETWORK_UNSET;
    /**
     * The intent to play, which is kept while auto-paused; the block's ACTIVE property shows
     * whether sound is actually running.
     */
    private boolean wantsPlayback;
    /**
     * True when playback is wanted but no player is within range, so the block was set inactive
     * while the clock kept running.
     */
    private boolean autoPaused;
    /**
     * Set by scheduleLoadNetworkResync and cleared by processQueuedLoadNetworkResync once game
     * time reaches loadNetworkResyncGameTime.
     */
    private boolean queuedLoadNetworkResync;
    /**
     * Long.MAX_VALUE marks that no resync was ever scheduled; after the first scheduling this
     * class never sets it back to that value.
     */
    private long loadNetworkResyncGameTime = Long.MAX_VALUE;
    /**
     * The wire network revision this speaker was last stamped with by assignAudioNetworkIds;
     * onLoad resets it so the first tick reconciles again.
     */
    private long cachedSpeakerNetworkRevision = Long.MIN_VALUE;
    /**
     * Stage light snapshot cached against a network revision; many data slots read it on every
     * menu update.
     */
    private StageBoxSpeakerWireNetwork.StageLightNetworkSnapshot cachedStageLightSnapshot = StageBoxSpeakerWireNetwork.StageLightNetworkSnapshot.empty();
    /**
     * Long.MIN_VALUE forces a rebuild on the next read. invalidateStageLightSnapshot sets it after
     * every light change made here.
     */
    private long cachedStageLightNetworkRevision = Long.MIN_VALUE;

    /**
     * Slot layout read by the menu. 0-6 are playback. 7 is availability bits. 8-14 are the laser
     * group and 15-21 the disco ball group, each as flags, speed, color, effect, brightness, beam
     * size and count. 22-23 are beam ranges. 24-25 are the bits of the laser and disco ball colors
     * above the low 16, since a slot reaches the client as a 16-bit short. DATA_SLOT_COUNT must
     * stay equal to the number of slots.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Unknown indexes read as 0. Each light slot calls getStageLightSnapshot again, but
            // the revision check there means only the first read after a change rebuilds it.
            return switch (index) {
                case 0 -> isActive() ? 1 : 0;
                case 1 -> volumePercent;
                case 2 -> playbackTicks;
                case 3 -> playingDurationTicks;
                case 4 -> wantsPlayback ? 1 : 0;
                case 5 -> autoPaused ? 1 : 0;
                case 6 -> playbackRevision;
                // Bit 0 means a laser is connected and bit 1 a disco ball, so both together read
                // as 3.
                case 7 -> packStageLightAvailability(getStageLightSnapshot());
                case 8 -> packStageLightFlags(getStageLightSnapshot().laserState());
                case 9 -> getStageLightSnapshot().laserState().speedPercent();
                case 10 -> getStageLightSnapshot().laserState().colorRgb();
                case 11 -> getStageLightSnapshot().laserState().effectMode();
                case 12 -> getStageLightSnapshot().laserState().brightnessPercent();
                case 13 -> getStageLightSnapshot().laserState().beamSizePercent();
                case 14 -> getStageLightSnapshot().laserCount();
                case 15 -> packStageLightFlags(getStageLightSnapshot().discoBallState());
                case 16 -> getStageLightSnapshot().discoBallState().speedPercent();
                case 17 -> getStageLightSnapshot().discoBallState().colorRgb();
                case 18 -> getStageLightSnapshot().discoBallState().effectMode();
                case 19 -> getStageLightSnapshot().discoBallState().brightnessPercent();
                case 20 -> getStageLightSnapshot().discoBallState().beamSizePercent();
                case 21 -> getStageLightSnapshot().discoBallCount();
                case 22 -> getStageLightSnapshot().laserState().beamRangeBlocks();
                case 23 -> getStageLightSnapshot().discoBallState().beamRangeBlocks();
                // Example: color 0xFF8800 reaches the client from slot 10 as its low 16 bits,
                // 0x8800, and from this slot as 0xFF, so the two can be joined as high << 16 |
                // low.
                case 24 -> getStageLightSnapshot().laserState().colorRgb() >>> 16;
                case 25 -> getStageLightSnapshot().discoBallState().colorRgb() >>> 16;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Only the volume slot and the two tick slots accept writes, each clamped like the
            // matching setter; writes to any other index are ignored. No syncState follows a write
            // here.
            if (index == 1) {
                volumePercent = clampVolume(value);
            } else if (index == 2) {
                playbackTicks = Math.max(0, value);
            } else if (index == 3) {
                playingDurationTicks = Math.max(0, value);
            }
        }

        @Override
        public int m_6499_() {
            return DATA_SLOT_COUNT;
        }
    };

    public StageBoxSpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Grows the box built from f_58858_ through m_82377_ by 1.5, 1.0 and 1.5.
        return new AABB(f_58858_).m_82377_(1.5D, 1.0D, 1.5D);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED_SPEAKERS.add(this);
        // Forcing the cached revision to Long.MIN_VALUE makes the next serverTick run
        // refreshSpeakerNetworkStateIfNeeded even if the network revision has not moved.
        cachedSpeakerNetworkRevision = Long.MIN_VALUE;
        // Does nothing while f_58857_ is null or has its f_46443_ flag set; serverTick schedules
        // it later in that case.
        scheduleLoadNetworkResync();
    }

    @Override
    public void m_7651_() {
        LOADED_SPEAKERS.remove(this);
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Stores the persistent playback fields under fixed keys that the read method below uses
        // too. The light cache, the resync queue and the cached network revision are not stored
        // and rebuild after loading.
        super.m_183515_(tag);
        tag.m_128359_("SelectedPlaylist", selectedPlaylistName);
        tag.m_128359_("SelectedSongPath", selectedSongPath);
        tag.m_128359_("PlayingPlaylist", playingPlaylistName);
        tag.m_128359_("PlayingSongPath", playingSongPath);
        tag.m_128405_("VolumePercent", volumePercent);
        tag.m_128405_("PlaybackTicks", playbackTicks);
        tag.m_128405_("PlayingDurationTicks", playingDurationTicks);
        tag.m_128405_("PlaybackRevision", playbackRevision);
        tag.m_128356_("PlayStartGameTime", playStartGameTime);
        tag.m_128356_("AudioNetworkId", audioNetworkId);
        tag.m_128379_("WantsPlayback", wantsPlayback);
        tag.m_128379_("AutoPaused", autoPaused);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        selectedPlaylistName = tag.m_128461_("SelectedPlaylist");
        selectedSongPath = StageBoxMusicLibrary.normalizeSongPath(tag.m_128461_("SelectedSongPath"));
        playingPlaylistName = tag.m_128461_("PlayingPlaylist");
        playingSongPath = StageBoxMusicLibrary.normalizeSongPath(tag.m_128461_("PlayingSongPath"));
        // Checking for the key first makes a missing volume load as 100 instead of the 0 a plain
        // read would give.
        volumePercent = tag.m_128441_("VolumePercent") ? clampVolume(tag.m_128451_("VolumePercent")) : 100;
        playbackTicks = Math.max(0, tag.m_128451_("PlaybackTicks"));
        playingDurationTicks = Math.max(0, tag.m_128451_("PlayingDurationTicks"));
        playbackRevision = Math.max(0, tag.m_128451_("PlaybackRevision"));
        // A missing start time or network id loads as its sentinel instead of zero, which would
        // otherwise count as a real value.
        playStartGameTime = tag.m_128441_("PlayStartGameTime") ? tag.m_128454_("PlayStartGameTime") : PLAY_START_UNSET;
        audioNetworkId = tag.m_128441_("AudioNetworkId") ? tag.m_128454_("AudioNetworkId") : AUDIO_NETWORK_UNSET;
        wantsPlayback = tag.m_128471_("WantsPlayback");
        autoPaused = tag.m_128471_("AutoPaused");
        // A blank playlist name is rebuilt from the song path, keeping the two consistent.
        if (selectedPlaylistName.isBlank()) {
            selectedPlaylistName = StageBoxMusicLibrary.extractPlaylistName(selectedSongPath);
        }
        if (playingPlaylistName.isBlank()) {
            playingPlaylistName = StageBoxMusicLibrary.extractPlaylistName(playingSongPath);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("screen.stagebox.stagebox_speaker");
    }

    @Nullable
    public StageBoxSpeakerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives the live dataAccess slots, so it reads current values from this
        // entity.
        return new StageBoxSpeakerMenu(containerId, inventory, this, dataAccess);
    }

    /**
     * Keeps entities whose m_58904_ is the same level object and that are not flagged by m_58901_;
     * a null level matches only entities whose m_58904_ is null. Returns a new list, so callers
     * iterate it without holding the set's lock.
     */
    public static List<StageBoxSpeakerBlockEntity> getLoadedSpeakers(@Nullable Level level) {
        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>();
        synchronized (LOADED_SPEAKERS) {
            for (StageBoxSpeakerBlockEntity speaker : LOADED_SPEAKERS) {
                if (speaker == null || speaker.m_58901_() || speaker.m_58904_() != level) {
                    continue;
                }

                speakers.add(speaker);
            }
        }
        return speakers;
    }

    public String getSelectedPlaylistName() {
        return selectedPlaylistName;
    }

    public String getSelectedSongPath() {
        return selectedSongPath;
    }

    public String getPlayingPlaylistName() {
        return playingPlaylistName;
    }

    public String getPlayingSongPath() {
        return playingSongPath;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    public float getVolumeScale() {
        // Maps 0..100 to 0.0..1.0; for example, 75 gives 0.75.
        return volumePercent / 100.0F;
    }

    public int getPlaybackTicks() {
        return playbackTicks;
    }

    public int getSynchronizedPlaybackTicks() {
        // Stopped or songless speakers report the stored value. Playing speakers recompute from
        // the start time, so the value is current between the 20-tick syncs.
        if (f_58857_ == null || !wantsPlayback || playingSongPath.isEmpty()) {
            return playbackTicks;
        }

        return getPlaybackTicksAt(f_58857_.m_46467_());
    }

    public long getPlayStartGameTime() {
        return playStartGameTime;
    }

    public boolean hasPlayStartGameTime() {
        return playStartGameTime != PLAY_START_UNSET;
    }

    public boolean hasAudioNetworkId() {
        return audioNetworkId != AUDIO_NETWORK_UNSET;
    }

    public long getAudioNetworkId() {
        // Without an assigned id, a speaker reports the m_121878_ value of its own position, so a
        // speaker with no network still has an id.
        return hasAudioNetworkId() ? audioNetworkId : f_58858_.m_121878_();
    }

    public int getPlayingDurationTicks() {
        return playingDurationTicks;
    }

    public int getPlaybackRevision() {
        return playbackRevision;
    }

    public boolean wantsPlayback() {
        return wantsPlayback;
    }

    public boolean isAutoPaused() {
        return autoPaused;
    }

    public boolean isActive() {
        // Reads as false when the block state lacks the ACTIVE property.
        return m_58900_().m_61138_(StageBoxSpeakerBlock.ACTIVE) && m_58900_().m_61143_(StageBoxSpeakerBlock.ACTIVE);
    }

    public void setSelectedSong(String playlistName, String songPath) {
        // With a non-empty path the playlist comes from the path and the playlistName argument is
        // ignored. With an empty path the argument is trimmed, and null becomes "".
        String normalizedSongPath = StageBoxMusicLibrary.normalizeSongPath(songPath);
        this.selectedSongPath = normalizedSongPath;
        if (!normalizedSongPath.isEmpty()) {
            this.selectedPlaylistName = StageBoxMusicLibrary.extractPlaylistName(normalizedSongPath);
        } else {
            this.selectedPlaylistName = playlistName == null ? "" : playlistName.trim();
        }
        syncState();
    }

    public void playSelection(String playlistName, String songPath, int durationTicks, int startTicks) {
        setSelectedSong(playlistName, songPath);
        // Acts on this speaker alone; playSelectionForConnectedNetwork is the network-wide form.
        playSelectedTrack(durationTicks, startTicks);
    }

    public void playSelectedTrack(int durationTicks, int startTicks) {
        // Returns early unless f_58857_ is set and its f_46443_ flag is false.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        // An empty selection acts as a full stop that also clears the playing song, unlike
        // stopPlayback.
        if (selectedSongPath.isEmpty()) {
            playingSongPath = "";
            playingPlaylistName = "";
            wantsPlayback = false;
            autoPaused = false;
            playStartGameTime = PLAY_START_UNSET;
            playbackRevision++;
            setActiveState(false);
            syncState();
            return;
        }

        this.playingSongPath = selectedSongPath;
        this.playingPlaylistName = selectedPlaylistName.isBlank() ? StageBoxMusicLibrary.extractPlaylistName(playingSongPath) : selectedPlaylistName;
        this.playingDurationTicks = Math.max(0, durationTicks);
        this.playbackTicks = clampPlaybackTicks(startTicks, playingDurationTicks);
        // Back-dates the start by the offset: starting 200 ticks in at game time 1000 stores 800,
        // so at 1100 the position reads 300.
        this.playStartGameTime = f_58857_.m_46467_() - playbackTicks;
        this.wantsPlayback = true;
        // Starts auto-paused when nobody is in range, but the clock still starts now.
        this.autoPaused = !hasNearbyPlayers();
        this.playbackRevision++;
        setActiveState(!autoPaused);
        syncState();
    }

    public void stopPlayback() {
        // Keeps playingSongPath and the duration so a later seek still works, and resets the
        // position to 0. Unlike the other setters, it has no f_46443_ check.
        wantsPlayback = false;
        autoPaused = false;
        playbackTicks = 0;
        playStartGameTime = PLAY_START_UNSET;
        playbackRevision++;
        setActiveState(false);
        syncState();
    }

    public void seekPlayback(int playbackTicks, int durationTicks) {
        if (f_58857_ == null || f_58857_.f_46443_ || playingSongPath.isEmpty()) {
            return;
        }

        // Seeks are ignored when no song is playing.
        this.playingDurationTicks = Math.max(0, durationTicks);
        this.playbackTicks = clampPlaybackTicks(playbackTicks, this.playingDurationTicks);

        // While playing, re-bases the start time and raises the revision so other speakers adopt
        // the jump. While stopped, only the stored position changes and the revision stays.
        if (wantsPlayback) {
            this.playStartGameTime = f_58857_.m_46467_() - this.playbackTicks;
            this.autoPaused = !hasNearbyPlayers();
            this.playbackRevision++;
            setActiveState(!autoPaused);
        } else {
            this.playStartGameTime = PLAY_START_UNSET;
            this.autoPaused = false;
            setActiveState(false);
        }

        syncState();
    }

    public void setVolumePercent(int volumePercent) {
        int clampedVolume = clampVolume(volumePercent);
        // Skips the sync when the clamped value is unchanged, for example 150 on a speaker already
        // at 100.
        if (this.volumePercent == clampedVolume) {
            return;
        }

        this.volumePercent = clampedVolume;
        syncState();
    }

    public void setSelectedSongForConnectedNetwork(String playlistName, String songPath) {
        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        // Assigning ids first makes all speakers carry the master's id before each receives the
        // selection and syncs.
        assignAudioNetworkIds(speakers, StageBoxSpeakerWireNetwork.getNetworkRevision(), false);
        for (StageBoxSpeakerBlockEntity connectedSpeaker : speakers) {
            connectedSpeaker.setSelectedSong(playlistName, songPath);
        }
    }

    public void playSelectionForConnectedNetwork(String playlistName, String songPath, int durationTicks, int startTicks, int volumePercent) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        int clampedVolume = clampVolume(volumePercent);
        int clampedDuration = Math.max(0, durationTicks);
        int clampedStart = clampPlaybackTicks(startTicks, clampedDuration);
        String normalizedSongPath = StageBoxMusicLibrary.normalizeSongPath(songPath);
        // Uses the same playlist rule as setSelectedSong.
        String selectedPlaylist = normalizedSongPath.isEmpty() ? (playlistName == null ? "" : playlistName.trim()) : StageBoxMusicLibrary.extractPlaylistName(normalizedSongPath);
        // One above the highest revision on the network, so every speaker treats this state as the
        // newest.
        int nextRevision = nextNetworkPlaybackRevision(speakers);
        long currentGameTime = f_58857_.m_46467_();
        // An empty song path gives a stopped state: wantsPlayback false, position 0, no start time
        // and no playing playlist. Otherwise the start is back-dated by the clamped offset.
        NetworkPlaybackState networkState = new NetworkPlaybackState(
                selectedPlaylist,
                normalizedSongPath,
                normalizedSongPath.isEmpty() ? "" : selectedPlaylist,
                normalizedSongPath,
                !normalizedSongPath.isEmpty(),
                nextRevision,
                normalizedSongPath.isEmpty() ? 0 : clampedStart,
                clampedDuration,
                clampedVolume,
                normalizedSongPath.isEmpty() ? PLAY_START_UNSET : currentGameTime - clampedStart
        );
        applyNetworkPlaybackStateToSpeakers(speakers, networkState);
    }

    public void stopPlaybackForConnectedNetwork() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        NetworkPlaybackState currentState = resolveNetworkPlaybackState(speakers, f_58857_.m_46467_());
        // resolveNetworkPlaybackState returns null only for an empty list; in that case this
        // speaker's own fields seed the stopped state.
        if (currentState == null) {
            currentState = new NetworkPlaybackState(
                    selectedPlaylistName,
                    selectedSongPath,
                    playingPlaylistName,
                    playingSongPath,
                    false,
                    playbackRevision,
                    0,
                    playingDurationTicks,
                    volumePercent,
                    PLAY_START_UNSET
            );
        }

        // Keeps the songs, duration and volume but clears playback. The fresh revision lets the
        // stop beat any older running state.
        NetworkPlaybackState stoppedState = new NetworkPlaybackState(
                currentState.selectedPlaylistName(),
                currentState.selectedSongPath(),
                currentState.playingPlaylistName(),
                currentState.playingSongPath(),
                false,
                nextNetworkPlaybackRevision(speakers),
                0,
                currentState.durationTicks(),
                currentState.volumePercent(),
                PLAY_START_UNSET
        );
        applyNetworkPlaybackStateToSpeakers(speakers, stoppedState);
    }

    public void seekPlaybackForConnectedNetwork(int playbackTicks, int durationTicks) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        NetworkPlaybackState currentState = resolveNetworkPlaybackState(speakers, f_58857_.m_46467_());
        // Nothing is done when no song is playing anywhere on the network.
        if (currentState == null || currentState.playingSongPath().isEmpty()) {
            return;
        }

        int clampedDuration = Math.max(0, durationTicks);
        int clampedPlaybackTicks = clampPlaybackTicks(playbackTicks, clampedDuration);
        // On a stopped network the revision is kept, the position stored as 0 and only the new
        // duration applied. On a running one the revision is raised and the start back-dated by
        // the seek target.
        NetworkPlaybackState seekState = new NetworkPlaybackState(
                currentState.selectedPlaylistName(),
                currentState.selectedSongPath(),
                currentState.playingPlaylistName(),
                currentState.playingSongPath(),
                currentState.wantsPlayback(),
                currentState.wantsPlayback() ? nextNetworkPlaybackRevision(speakers) : currentState.playbackRevision(),
                currentState.wantsPlayback() ? clampedPlaybackTicks : 0,
                clampedDuration,
                currentState.volumePercent(),
                currentState.wantsPlayback() ? f_58857_.m_46467_() - clampedPlaybackTicks : PLAY_START_UNSET
        );
        applyNetworkPlaybackStateToSpeakers(speakers, seekState);
    }

    public void setVolumePercentForConnectedNetwork(int volumePercent) {
        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        // Each speaker then clamps the value and syncs only if its own volume changed.
        assignAudioNetworkIds(speakers, StageBoxSpeakerWireNetwork.getNetworkRevision(), false);
        for (StageBoxSpeakerBlockEntity connectedSpeaker : speakers) {
            connectedSpeaker.setVolumePercent(volumePercent);
        }
    }

    public void setStageLightsActiveForConnectedNetwork(StageLightType lightType, boolean active) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        // Every light in this group that matches lightType receives f_58858_ with the new value;
        // the same loop appears in the setters below.
        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            // Lights that follow the speaker are skipped, so manual on/off only switches lights
            // not synced to it.
            if (!light.isSyncWithSpeaker()) {
                light.setManualActive(active, f_58858_);
            }
        }
        // Light settings do not change the network revision, so the cached snapshot is dropped
        // explicitly so the menu slots show the change.
        invalidateStageLightSnapshot();
    }

    public void setStageLightsSyncForConnectedNetwork(StageLightType lightType, boolean syncWithSpeaker) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            // Passes the current ACTIVE state along with the new sync setting.
            light.setSyncWithSpeaker(syncWithSpeaker, f_58858_, isActive());
        }
        invalidateStageLightSnapshot();
    }

    public void setStageLightsSpeedForConnectedNetwork(StageLightType lightType, int speedPercent) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            light.setSpeedPercent(speedPercent, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    public void setStageLightsBrightnessForConnectedNetwork(StageLightType lightType, int brightnessPercent) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            light.setBrightnessPercent(brightnessPercent, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    public void setStageLightsBeamSizeForConnectedNetwork(StageLightType lightType, int beamSizePercent) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            light.setBeamSizePercent(beamSizePercent, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    public void setStageLightsBeamRangeForConnectedNetwork(StageLightType lightType, int beamRangeBlocks) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            light.setBeamRangeBlocks(beamRangeBlocks, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    public void setStageLightsColorForConnectedNetwork(StageLightType lightType, int colorRgb) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            light.setColorRgb(colorRgb, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    public void setStageLightsEffectForConnectedNetwork(StageLightType lightType, int effectMode) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != lightType) {
                continue;
            }

            light.setEffectMode(effectMode, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    /**
     * Touches disco balls only; no laser counterpart of the wide-spread flag exists here.
     */
    public void setDiscoBallWideSpreadForConnectedNetwork(boolean wideSpread) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() != StageLightType.DISCO_BALL) {
                continue;
            }

            light.setDiscoWideSpread(wideSpread, f_58858_);
        }
        invalidateStageLightSnapshot();
    }

    public void serverTick() {
        // Order matters. Network reconciliation runs first, then the clock and end-of-song check,
        // then the load resync, then the presence checks. The end-of-song branch returns, so
        // nothing else runs on the tick the song changes.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        long currentGameTime = f_58857_.m_46467_();
        refreshSpeakerNetworkStateIfNeeded(currentGameTime);
        // Covers an onLoad that ran before f_58857_ was set. scheduleLoadNetworkResync then
        // returned early and left the time at Long.MAX_VALUE.
        if (!queuedLoadNetworkResync && loadNetworkResyncGameTime == Long.MAX_VALUE) {
            scheduleLoadNetworkResync();
        }

        if (wantsPlayback && !playingSongPath.isEmpty()) {
            ensurePlayStartGameTime(currentGameTime);
            playbackTicks = getPlaybackTicksAt(currentGameTime);
            // Uses the unclamped elapsed time because getPlaybackTicksAt caps at duration - 1 and
            // would never reach the duration. For 3600 ticks the position stops at 3599 while
            // elapsed reaches 3600.
            if (playingDurationTicks > 0 && getElapsedPlaybackTicks(currentGameTime) >= playingDurationTicks) {
                advancePlaybackAtEnd();
                return;
            }
        }

        processQueuedLoadNetworkResync(currentGameTime);

        if (wantsPlayback && !playingSongPath.isEmpty()) {
            // Auto-pause leaves playStartGameTime alone, so the song position keeps moving while
            // nobody is near.
            if (!hasNearbyPlayers()) {
                // The state changes and syncs only on the transition; later ticks with nobody near
                // just return.
                if (!autoPaused || isActive()) {
                    autoPaused = true;
                    setActiveState(false);
                    syncState();
                }
                return;
            }

            // Also restores ACTIVE if it was cleared while players are near.
            if (autoPaused || !isActive()) {
                autoPaused = false;
                setActiveState(true);
                syncState();
            }

            if (isActive()) {
                playbackTicks = getPlaybackTicksAt(currentGameTime);
                // m_6596_ runs on every active tick; the fuller syncState runs only at multiples
                // of SERVER_SYNC_INTERVAL_TICKS.
                m_6596_();
                if (playbackTicks % SERVER_SYNC_INTERVAL_TICKS == 0) {
                    syncState();
                }
            }
            return;
        }

        // When not playing, this keeps the block from being left active.
        if (isActive()) {
            setActiveState(false);
            syncState();
        }
    }

    private boolean setActiveState(boolean active) {
        // Returns false with no effect when f_58857_ is null, the state lacks ACTIVE, or the value
        // already matches. Only a real change writes the state with flag 3 and pushes the new
        // value to lights and screens.
        if (f_58857_ == null) {
            return false;
        }

        BlockState state = m_58900_();
        if (!state.m_61138_(StageBoxSpeakerBlock.ACTIVE) || state.m_61143_(StageBoxSpeakerBlock.ACTIVE) == active) {
            return false;
        }

        f_58857_.m_7731_(f_58858_, state.m_61124_(StageBoxSpeakerBlock.ACTIVE, active), 3);
        syncControlledStageLights(active);
        syncControlledLedScreens(active);

        return true;
    }

    private void syncState() {
        // Calls m_6596_, then f_58857_.m_7260_ with the current state as both old and new value
        // and flag 3.
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private StageBoxSpeakerWireNetwork.StageLightNetworkSnapshot getStageLightSnapshot() {
        // Where f_46443_ is set, the cache is returned untouched. Only the branch below ever
        // refills it, so there it stays the initial empty snapshot.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return cachedStageLightSnapshot;
        }

        long revision = StageBoxSpeakerWireNetwork.getNetworkRevision();
        if (cachedStageLightNetworkRevision != revision) {
            cachedStageLightSnapshot = StageBoxSpeakerWireNetwork.findConnectedStageLightSnapshot(this);
            cachedStageLightNetworkRevision = revision;
        }
        return cachedStageLightSnapshot;
    }

    private void invalidateStageLightSnapshot() {
        cachedStageLightNetworkRevision = Long.MIN_VALUE;
    }

    private void syncControlledStageLights(boolean active) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        // Every connected light receives f_58858_ and the new ACTIVE value, whatever its type.
        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            light.applySpeakerSync(f_58858_, active);
        }
        invalidateStageLightSnapshot();
    }

    private void syncControlledLedScreens(boolean active) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (BlockPos root : StageBoxSpeakerWireNetwork.findConnectedLedScreenRoots(this)) {
            // Only group roots are returned. A root whose block entity is not an LED screen is
            // skipped, and the screen applies the state to its whole group.
            if (f_58857_.m_7702_(root) instanceof StageLedScreenBlockEntity screen) {
                StageLedScreenBlockEntity.applySpeakerSyncForGroup(screen, f_58858_, active);
            }
        }
    }

    private static int packStageLightAvailability(StageBoxSpeakerWireNetwork.StageLightNetworkSnapshot snapshot) {
        int flags = 0;
        if (snapshot.hasLaser()) {
            flags |= 1;
        }
        if (snapshot.hasDiscoBall()) {
            flags |= 1 << 1;
        }
        return flags;
    }

    /**
     * Bit 0 is active, bit 1 sync with speaker and bit 2 wide spread. Active with wide spread but
     * no sync gives 1 | 4 = 5.
     */
    private static int packStageLightFlags(StageBoxSpeakerWireNetwork.StageLightControlState state) {
        int flags = 0;
        if (state.active()) {
            flags |= 1;
        }
        if (state.syncWithSpeaker()) {
            flags |= 1 << 1;
        }
        if (state.discoWideSpread()) {
            flags |= 1 << 2;
        }
        return flags;
    }

    private void scheduleLoadNetworkResync() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        queuedLoadNetworkResync = true;
        // Debounces to the next tick: scheduled at 500, it runs once game time reaches 501.
        loadNetworkResyncGameTime = f_58857_.m_46467_() + LOAD_RESYNC_DEBOUNCE_TICKS;
    }

    private void processQueuedLoadNetworkResync(long currentGameTime) {
        if (!queuedLoadNetworkResync || currentGameTime < loadNetworkResyncGameTime) {
            return;
        }

        queuedLoadNetworkResync = false;
        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        // A lone speaker has nothing to match. The queue is already cleared, so it does not retry.
        if (speakers.size() <= 1) {
            return;
        }

        NetworkPlaybackState networkState = resolveNetworkPlaybackState(speakers, currentGameTime);
        // Only a network that is actually playing is re-aligned.
        if (networkState == null || !networkState.wantsPlayback() || networkState.playingSongPath().isEmpty()) {
            return;
        }

        StageBoxSpeakerBlockEntity master = resolveNetworkMaster(speakers);
        // Several speakers in one network can load together and each queues a resync. Keying the
        // claim by the master's position lets only the first one to run in a tick apply it.
        if (master == null || !claimLoadResync(f_58857_, master.m_58899_().m_121878_(), currentGameTime)) {
            return;
        }

        // Re-bases the start to now minus the shared position and keeps the revision, so speakers
        // treat it as the same session and not a new play.
        int playbackTicks = clampPlaybackTicks(networkState.playbackTicks(), networkState.durationTicks());
        NetworkPlaybackState syncedState = new NetworkPlaybackState(
                networkState.selectedPlaylistName(),
                networkState.selectedSongPath(),
                networkState.playingPlaylistName(),
                networkState.playingSongPath(),
                true,
                networkState.playbackRevision(),
                playbackTicks,
                networkState.durationTicks(),
                networkState.volumePercent(),
                currentGameTime - playbackTicks
        );
        applyNetworkPlaybackStateToSpeakers(speakers, syncedState);
    }

    // Lets only one speaker per network and level resync within the debounce window.
    private static boolean claimLoadResync(Level level, long networkKey, long currentGameTime) {
        // Example: a claim at 500 is stored; another claim at 500 gives 0 < 1 and is refused,
        // while one at 501 gives 1 and is allowed.
        synchronized (LAST_LOAD_RESYNC_TICKS) {
            Map<Long, Long> levelResyncs = LAST_LOAD_RESYNC_TICKS.computeIfAbsent(level, ignored -> new HashMap<>());
            Long lastResync = levelResyncs.get(networkKey);
            if (lastResync != null && currentGameTime - lastResync < LOAD_RESYNC_DEBOUNCE_TICKS) {
                return false;
            }

            levelResyncs.put(networkKey, currentGameTime);
            return true;
        }
    }

    private void refreshSpeakerNetworkStateIfNeeded(long currentGameTime) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        long networkRevision = StageBoxSpeakerWireNetwork.getNetworkRevision();
        if (cachedSpeakerNetworkRevision == networkRevision) {
            return;
        }

        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        StageBoxSpeakerBlockEntity master = resolveNetworkMaster(speakers);
        // Only the master reconciles. Other speakers return without restamping their cached
        // revision and wait for the master's assignAudioNetworkIds to stamp it for them.
        if (master != this) {
            return;
        }

        boolean networkIdChanged = assignAudioNetworkIds(speakers, networkRevision, false);
        // A lone speaker gets no shared state, so it only syncs when its id or stamp changed.
        NetworkPlaybackState networkState = speakers.size() > 1 ? resolveNetworkPlaybackState(speakers, currentGameTime) : null;
        if (networkState != null) {
            applyNetworkPlaybackStateToSpeakers(speakers, networkState);
        } else if (networkIdChanged) {
            for (StageBoxSpeakerBlockEntity speaker : speakers) {
                speaker.syncState();
            }
        }
    }

    /**
     * Pulls the shared state into this speaker alone, without forcing a sync when nothing differs.
     */
    private void syncPlaybackStateFromNetwork() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        if (speakers.size() <= 1) {
            return;
        }

        NetworkPlaybackState networkState = resolveNetworkPlaybackState(speakers, f_58857_.m_46467_());
        if (networkState != null) {
            applyNetworkPlaybackState(networkState);
        }
    }

    private void advancePlaybackAtEnd() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakers(this);
        // A lone speaker advances through its own fields.
        if (speakers.size() <= 1) {
            playNextFromServerLibraryOrStop();
            return;
        }

        StageBoxSpeakerBlockEntity master = resolveNetworkMaster(speakers);
        // Delegates to the master so the network advances once. Afterwards every speaker holds the
        // next song with duration 0, so others ticking in the same tick skip the end check.
        if (master != null) {
            master.playNextForConnectedNetworkOrStop(speakers);
        }
    }

    /**
     * Picks the newest speaker by isNewerPlaybackState, prefers the master when it carries the
     * same revision, and builds one shared state from that speaker. It returns null only when the
     * list is empty.
     */
    private static NetworkPlaybackState resolveNetworkPlaybackState(List<StageBoxSpeakerBlockEntity> speakers, long currentGameTime) {
        StageBoxSpeakerBlockEntity canonical = null;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (canonical == null || isNewerPlaybackState(speaker, canonical)) {
                canonical = speaker;
            }
        }

        if (canonical == null) {
            return null;
        }

        canonical = resolveCanonicalPlaybackSpeaker(speakers, canonical);

        // Position and start come from the chosen speaker's own clock; the start is computed
        // without changing that speaker.
        int sharedPlaybackTicks = canonical.wantsPlayback ? canonical.getPlaybackTicksAt(currentGameTime) : 0;
        int sharedDurationTicks = canonical.playingDurationTicks;
        long sharedPlayStartGameTime = canonical.wantsPlayback ? canonical.resolvePlayStartGameTime(currentGameTime) : PLAY_START_UNSET;
        // Duration is the longest among speakers in the same session. For example, 0 on the chosen
        // speaker and 3600 on another gives 3600, so a speaker that never learned the length does
        // not stop the end check from firing.
        if (canonical.wantsPlayback && !canonical.playingSongPath.isEmpty()) {
            for (StageBoxSpeakerBlockEntity speaker : speakers) {
                if (isSamePlaybackSession(speaker, canonical)) {
                    sharedDurationTicks = Math.max(sharedDurationTicks, speaker.playingDurationTicks);
                }
            }
        }

        return new NetworkPlaybackState(
                canonical.selectedPlaylistName,
                canonical.selectedSongPath,
                canonical.playingPlaylistName,
                canonical.playingSongPath,
                canonical.wantsPlayback,
                canonical.playbackRevision,
                sharedPlaybackTicks,
                sharedDurationTicks,
                canonical.volumePercent,
                sharedPlayStartGameTime
        );
    }

    private static StageBoxSpeakerBlockEntity resolveCanonicalPlaybackSpeaker(List<StageBoxSpeakerBlockEntity> speakers, StageBoxSpeakerBlockEntity newest) {
        StageBoxSpeakerBlockEntity master = resolveNetworkMaster(speakers);
        // Equal revisions mark the same session, so choosing the master keeps the pick the same
        // whatever the list order.
        if (master != null && master.playbackRevision == newest.playbackRevision) {
            return master;
        }

        return newest;
    }

    // The speaker at the lowest position (Y, then X, then Z) is the network master.
    @Nullable
    private static StageBoxSpeakerBlockEntity resolveNetworkMaster(List<StageBoxSpeakerBlockEntity> speakers) {
        StageBoxSpeakerBlockEntity master = null;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker == null || speaker.m_58901_()) {
                continue;
            }
            if (master == null || compareBlockPos(speaker.m_58899_(), master.m_58899_()) < 0) {
                master = speaker;
            }
        }
        return master;
    }

    /**
     * Example: revisions 3 and 7 give 8. At Integer.MAX_VALUE the result is 1 instead of an
     * overflowed value.
     */
    private static int nextNetworkPlaybackRevision(List<StageBoxSpeakerBlockEntity> speakers) {
        int maxRevision = 0;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker != null) {
                maxRevision = Math.max(maxRevision, speaker.playbackRevision);
            }
        }
        return maxRevision == Integer.MAX_VALUE ? 1 : maxRevision + 1;
    }

    private static boolean isNewerPlaybackState(StageBoxSpeakerBlockEntity candidate, StageBoxSpeakerBlockEntity current) {
        // Decision order: higher revision first, then playing over stopped. If the song paths
        // differ, a song beats no song, and two different non-empty songs keep the current one.
        // The lower position decides last.
        if (candidate.playbackRevision != current.playbackRevision) {
            return candidate.playbackRevision > current.playbackRevision;
        }

        if (candidate.wantsPlayback != current.wantsPlayback) {
            return candidate.wantsPlayback;
        }

        if (!candidate.playingSongPath.equals(current.playingSongPath)) {
            return !candidate.playingSongPath.isEmpty() && current.playingSongPath.isEmpty();
        }

        return compareBlockPos(candidate.m_58899_(), current.m_58899_()) < 0;
    }

    private static boolean isSamePlaybackSession(StageBoxSpeakerBlockEntity speaker, StageBoxSpeakerBlockEntity canonical) {
        // Called only when summing up durations, to decide which speakers' lengths count toward
        // the shared one.
        return speaker.wantsPlayback
                && speaker.playbackRevision == canonical.playbackRevision
                && speaker.playingSongPath.equals(canonical.playingSongPath);
    }

    private static int compareBlockPos(BlockPos first, BlockPos second) {
        // Returns the first non-zero of the three coordinate comparisons, so a speaker one level
        // lower wins even if its other coordinates are larger.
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

    private void applyNetworkPlaybackState(NetworkPlaybackState networkState) {
        applyNetworkPlaybackState(networkState, false);
    }

    private void applyNetworkPlaybackState(NetworkPlaybackState networkState, boolean forceSync) {
        // With forceSync false, an unchanged state is skipped entirely. With forceSync true and
        // nothing changed during playback, only m_6596_ runs, so a repeated broadcast does not
        // re-check players or touch ACTIVE.
        int targetPlaybackTicks = networkState.wantsPlayback()
                ? clampPlaybackTicks(networkState.playbackTicks(), networkState.durationTicks())
                : 0;
        long targetPlayStartGameTime = networkState.wantsPlayback() ? networkState.playStartGameTime() : PLAY_START_UNSET;
        int targetVolumePercent = clampVolume(networkState.volumePercent());
        // The start time counts as a state change, not a time change, so a re-based start alone is
        // enough to reapply.
        boolean playbackStateChanged = playbackRevision != networkState.playbackRevision()
                || wantsPlayback != networkState.wantsPlayback()
                || !selectedPlaylistName.equals(networkState.selectedPlaylistName())
                || !selectedSongPath.equals(networkState.selectedSongPath())
                || !playingPlaylistName.equals(networkState.playingPlaylistName())
                || !playingSongPath.equals(networkState.playingSongPath())
                || playStartGameTime != targetPlayStartGameTime;
        boolean playbackTimeChanged = playbackTicks != targetPlaybackTicks
                || playingDurationTicks != Math.max(0, networkState.durationTicks());
        boolean volumeChanged = volumePercent != targetVolumePercent;

        if (!forceSync && !playbackStateChanged && !playbackTimeChanged && !volumeChanged) {
            return;
        }

        selectedPlaylistName = networkState.selectedPlaylistName();
        selectedSongPath = networkState.selectedSongPath();
        playingPlaylistName = networkState.playingPlaylistName();
        playingSongPath = networkState.playingSongPath();
        wantsPlayback = networkState.wantsPlayback();
        playbackRevision = networkState.playbackRevision();
        playingDurationTicks = Math.max(0, networkState.durationTicks());
        playbackTicks = targetPlaybackTicks;
        playStartGameTime = targetPlayStartGameTime;
        volumePercent = targetVolumePercent;

        if (wantsPlayback && !playingSongPath.isEmpty()) {
            if (forceSync && !playbackStateChanged && !playbackTimeChanged && !volumeChanged) {
                m_6596_();
                return;
            }

            // Any real change while playing re-evaluates presence and sets ACTIVE and autoPaused
            // to match.
            boolean hasNearbyPlayers = hasNearbyPlayers();
            autoPaused = !hasNearbyPlayers;
            setActiveState(hasNearbyPlayers);
            syncState();
            return;
        }

        // When stopped or songless, auto-pause is cleared and the block set inactive.
        autoPaused = false;
        setActiveState(false);
        syncState();
    }

    private static void applyNetworkPlaybackStateToSpeakers(List<StageBoxSpeakerBlockEntity> speakers, NetworkPlaybackState networkState) {
        // Refreshes ids first, then forces the state onto every live speaker, the caller included.
        assignAudioNetworkIds(speakers, StageBoxSpeakerWireNetwork.getNetworkRevision(), false);
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker == null || speaker.m_58901_()) {
                continue;
            }

            speaker.applyNetworkPlaybackState(networkState, true);
        }
    }

    private static boolean assignAudioNetworkIds(List<StageBoxSpeakerBlockEntity> speakers, long networkRevision, boolean syncImmediately) {
        // Stamps each live speaker with the master's id and the given revision. It returns true if
        // any speaker's id or stamp differed; refreshSpeakerNetworkStateIfNeeded compares against
        // that stamp.
        long audioNetworkId = resolveAudioNetworkId(speakers);
        boolean changed = false;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker == null || speaker.m_58901_()) {
                continue;
            }

            boolean speakerChanged = speaker.audioNetworkId != audioNetworkId || speaker.cachedSpeakerNetworkRevision != networkRevision;
            speaker.audioNetworkId = audioNetworkId;
            speaker.cachedSpeakerNetworkRevision = networkRevision;
            changed |= speakerChanged;
            if (speakerChanged && syncImmediately) {
                speaker.syncState();
            }
        }

        return changed;
    }

    private static long resolveAudioNetworkId(List<StageBoxSpeakerBlockEntity> speakers) {
        StageBoxSpeakerBlockEntity master = resolveNetworkMaster(speakers);
        // Unset when no live speaker is left in the list.
        return master == null ? AUDIO_NETWORK_UNSET : master.m_58899_().m_121878_();
    }

    private static int clampVolume(int volumePercent) {
        return Mth.m_14045_(volumePercent, 0, 100);
    }

    private static int clampPlaybackTicks(int playbackTicks, int durationTicks) {
        if (durationTicks > 0) {
            // Example: (250, 200) gives 199 and (-5, 200) gives 0; with duration 0, 250 stays 250.
            return Mth.m_14045_(playbackTicks, 0, Math.max(0, durationTicks - 1));
        }
        return Math.max(0, playbackTicks);
    }

    private int getPlaybackTicksAt(long currentGameTime) {
        return clampPlaybackTicks(getElapsedPlaybackTicks(currentGameTime), playingDurationTicks);
    }

    private int getElapsedPlaybackTicks(long currentGameTime) {
        // Without a start time the stored position stands in. With one, elapsed is now minus
        // start, for example 1100 - 800 = 300.
        if (playStartGameTime == PLAY_START_UNSET) {
            return Math.max(0, playbackTicks);
        }
        return safeTickCount(currentGameTime - playStartGameTime);
    }

    private void ensurePlayStartGameTime(long currentGameTime) {
        if (playStartGameTime == PLAY_START_UNSET) {
            // Fills a missing start from the stored position so the clock resumes where it
            // stopped; 300 stored at game time 2000 gives 1700.
            playStartGameTime = currentGameTime - Math.max(0, playbackTicks);
        }
    }

    private long resolvePlayStartGameTime(long currentGameTime) {
        // Same formula as ensurePlayStartGameTime but without storing the result, so reading
        // another speaker's state leaves it unchanged.
        return playStartGameTime == PLAY_START_UNSET ? currentGameTime - Math.max(0, playbackTicks) : playStartGameTime;
    }

    private static int safeTickCount(long ticks) {
        // A start in the future counts as 0, and spans past int range as Integer.MAX_VALUE.
        if (ticks <= 0L) {
            return 0;
        }

        return ticks >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) ticks;
    }

    private boolean hasNearbyPlayers() {
        if (f_58857_ == null) {
            return false;
        }

        // Distance is measured from the center that StageBoxSpeakerBlock gives for this position
        // and facing, not from f_58858_ directly.
        Vec3 speakerCenter = StageBoxSpeakerBlock.getSpeakerCenter(f_58858_, getFacing());
        double rangeSqr = SPEAKER_RANGE_BLOCKS * (double) SPEAKER_RANGE_BLOCKS;
        for (Player player : f_58857_.m_6907_()) {
            if (player.m_20238_(speakerCenter) <= rangeSqr) {
                return true;
            }
        }
        return false;
    }

    private Direction getFacing() {
        BlockState state = m_58900_();
        // Falls back to NORTH when the state lacks FACING.
        if (state.m_61138_(StageBoxSpeakerBlock.FACING)) {
            return state.m_61143_(StageBoxSpeakerBlock.FACING);
        }
        return Direction.NORTH;
    }

    private void playNextForConnectedNetworkOrStop(List<StageBoxSpeakerBlockEntity> speakers) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        NetworkPlaybackState currentState = resolveNetworkPlaybackState(speakers, f_58857_.m_46467_());
        // Only a network that is still playing advances; otherwise nothing changes.
        if (currentState == null || !currentState.wantsPlayback() || currentState.playingSongPath().isEmpty()) {
            return;
        }

        int nextRevision = nextNetworkPlaybackRevision(speakers);
        // The library is rescanned at every song end, so added or removed songs take effect at the
        // next change.
        StageBoxMusicLibrary.MusicLibrarySnapshot librarySnapshot = StageBoxMusicLibrary.scanLibrary();
        List<StageBoxMusicLibrary.MusicSong> songs = librarySnapshot.songsForPlaylist(currentState.playingPlaylistName());
        // A playlist with zero or one song stops instead of looping, using a new revision so the
        // stop wins.
        if (songs.size() <= 1) {
            NetworkPlaybackState stoppedState = new NetworkPlaybackState(
                    currentState.selectedPlaylistName(),
                    currentState.selectedSongPath(),
                    currentState.playingPlaylistName(),
                    currentState.playingSongPath(),
                    false,
                    nextRevision,
                    0,
                    currentState.durationTicks(),
                    currentState.volumePercent(),
                    PLAY_START_UNSET
            );
            applyNetworkPlaybackStateToSpeakers(speakers, stoppedState);
            return;
        }

        int currentIndex = -1;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).relativePath().equalsIgnoreCase(currentState.playingSongPath())) {
                currentIndex = i;
                break;
            }
        }
        // Matching is case-insensitive. An unknown current song restarts at index 0; otherwise the
        // index wraps, so index 2 of 3 goes to 0.
        StageBoxMusicLibrary.MusicSong nextSong = songs.get(currentIndex < 0 ? 0 : (currentIndex + 1) % songs.size());
        // Duration is 0 because the next song's length is unknown here, and the start is now.
        NetworkPlaybackState nextState = new NetworkPlaybackState(
                nextSong.playlistName(),
                nextSong.relativePath(),
                nextSong.playlistName(),
                nextSong.relativePath(),
                true,
                nextRevision,
                0,
                0,
                currentState.volumePercent(),
                f_58857_.m_46467_()
        );
        applyNetworkPlaybackStateToSpeakers(speakers, nextState);
    }

    private void playNextFromServerLibraryOrStop() {
        // Same advance rule as the network form, applied to this speaker's own fields.
        StageBoxMusicLibrary.MusicLibrarySnapshot librarySnapshot = StageBoxMusicLibrary.scanLibrary();
        List<StageBoxMusicLibrary.MusicSong> songs = librarySnapshot.songsForPlaylist(playingPlaylistName);
        if (songs.size() <= 1) {
            stopPlayback();
            return;
        }

        int currentIndex = -1;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).relativePath().equalsIgnoreCase(playingSongPath)) {
                currentIndex = i;
                break;
            }
        }

        StageBoxMusicLibrary.MusicSong nextSong = songs.get(currentIndex < 0 ? 0 : (currentIndex + 1) % songs.size());
        selectedPlaylistName = nextSong.playlistName();
        selectedSongPath = nextSong.relativePath();
        playingPlaylistName = nextSong.playlistName();
        playingSongPath = nextSong.relativePath();
        playbackTicks = 0;
        playingDurationTicks = 0;
        playStartGameTime = f_58857_ == null ? PLAY_START_UNSET : f_58857_.m_46467_();
        wantsPlayback = true;
        autoPaused = !hasNearbyPlayers();
        playbackRevision++;
        setActiveState(!autoPaused);
        syncState();
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // Delegates to createMenu, so both entry points hand out the same menu and data slots.
        return createMenu(containerId, inventory, player);
    }

    /**
     * One value copied onto every speaker; playStartGameTime only counts when wantsPlayback is
     * true.
     */
    private record NetworkPlaybackState(
            String selectedPlaylistName,
            String selectedSongPath,
            String playingPlaylistName,
            String playingSongPath,
            boolean wantsPlayback,
            int playbackRevision,
            int playbackTicks,
            int durationTicks,
            int volumePercent,
            long playStartGameTime
    ) {
    }
}

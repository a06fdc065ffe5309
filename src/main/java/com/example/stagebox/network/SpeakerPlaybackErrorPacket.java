/*
 * Handles a client's report that a speaker's song failed to play, and stops that speaker's
 * connected network only if the report still matches what the speaker is playing. encode and
 * decode write and read the position, path and revision in the same order, and both use the same
 * path length limit. handle queues handleOnServer onto the server's work queue. handleOnServer
 * drops the report at the first failed check: sender, block position, non-empty normalized path,
 * speaker block entity, distance, then the path and revision match.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record SpeakerPlaybackErrorPacket(BlockPos blockPos, String songPath, int playbackRevision) {
    /**
     * Shared by encode and decode, so both sides agree on the longest path the buffer will carry.
     */
    private static final int MAX_SONG_PATH_LENGTH = 1024;

    public static void encode(SpeakerPlaybackErrorPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130072_(packet.songPath, MAX_SONG_PATH_LENGTH);
        buffer.m_130130_(packet.playbackRevision);
    }

    public static SpeakerPlaybackErrorPacket decode(FriendlyByteBuf buffer) {
        return new SpeakerPlaybackErrorPacket(
                buffer.m_130135_(),
                buffer.m_130136_(MAX_SONG_PATH_LENGTH),
                buffer.m_130242_());
    }

    public static void handle(SpeakerPlaybackErrorPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is looked up inside the queued task, so a report arriving without a player is
        // dropped by the null check in handleOnServer.
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerPlaybackErrorPacket packet, ServerPlayer player) {
        if (player == null || !player.m_9236_().m_46805_(packet.blockPos)) {
            return;
        }

        // Normalized here because the check below compares against the speaker's stored path. An
        // empty result is dropped.
        String normalizedSongPath = StageBoxMusicLibrary.normalizeSongPath(packet.songPath);
        if (normalizedSongPath.isEmpty()) {
            return;
        }

        if (!(player.m_9236_().m_7702_(packet.blockPos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity)) {
            return;
        }

        // Ignore reports from players too far away from the speaker.
        double maxReportDistance = 144.0D;
        // The limit is squared, 144 * 144 = 20736, so it matches a squared distance: a player 150
        // blocks away (22500) is ignored, one 100 blocks away (10000) is not.
        if (player.m_20238_(Vec3.m_82512_(packet.blockPos)) > maxReportDistance * maxReportDistance) {
            return;
        }

        // The revision must match as well as the path, so a report for an earlier play of the same
        // song does not stop the current one.
        if (!speakerBlockEntity.getPlayingSongPath().equals(normalizedSongPath)
                || speakerBlockEntity.getPlaybackRevision() != packet.playbackRevision) {
            return;
        }

        // Stops the whole connected network, not just the speaker at the reported position.
        speakerBlockEntity.stopPlaybackForConnectedNetwork();
    }
}

/*
 * Carries one playback command from a speaker's menu to the server, which applies it to the
 * speaker and its connected network. Fields are written and read in one fixed order, so encode and
 * decode must change together. On the server the command runs only if the sender still has a
 * speaker menu open for the same position and a speaker block entity stands there. The action then
 * decides which fields are used.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record SpeakerActionPacket(
        BlockPos blockPos,
        SpeakerActionPacket.Action action,
        String playlistName,
        String songPath,
        int volumePercent,
        int playbackTicks,
        int durationTicks) {
    /**
     * Both limits apply on encode and on decode, and a longer string fails to encode rather than
     * being cut.
     */
    private static final int MAX_PLAYLIST_LENGTH = 256;
    private static final int MAX_SONG_PATH_LENGTH = 1024;

    public static void encode(SpeakerActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130068_(packet.action);
        buffer.m_130072_(packet.playlistName, MAX_PLAYLIST_LENGTH);
        buffer.m_130072_(packet.songPath, MAX_SONG_PATH_LENGTH);
        buffer.m_130130_(packet.volumePercent);
        buffer.m_130130_(packet.playbackTicks);
        buffer.m_130130_(packet.durationTicks);
    }

    public static SpeakerActionPacket decode(FriendlyByteBuf buffer) {
        return new SpeakerActionPacket(
                buffer.m_130135_(),
                buffer.m_130066_(Action.class),
                buffer.m_130136_(MAX_PLAYLIST_LENGTH),
                buffer.m_130136_(MAX_SONG_PATH_LENGTH),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_());
    }

    public static void handle(SpeakerActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is deferred so the world is read and changed on the server thread rather than
        // the network thread. The packet is marked handled at once.
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerActionPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }

        // The open menu must belong to this same speaker, so a packet naming any other position is
        // ignored.
        if (!(player.f_36096_ instanceof StageBoxSpeakerMenu menu) ||
                !menu.getBlockPos().equals(packet.blockPos)) {
            return;
        }

        BlockEntity blockEntity = player.m_9236_().m_7702_(packet.blockPos);
        if (!(blockEntity instanceof StageBoxSpeakerBlockEntity speakerBlockEntity)) {
            return;
        }

        // SELECT uses the two strings and PLAY uses every field. STOP uses none, VOLUME only the
        // volume, and SEEK the two tick fields. Unused fields are still sent.
        switch (packet.action) {
            case SELECT -> speakerBlockEntity.setSelectedSongForConnectedNetwork(packet.playlistName, packet.songPath);
            case PLAY -> speakerBlockEntity.playSelectionForConnectedNetwork(
                    packet.playlistName,
                    packet.songPath,
                    packet.durationTicks,
                    packet.playbackTicks,
                    packet.volumePercent);
            case STOP -> speakerBlockEntity.stopPlaybackForConnectedNetwork();
            case VOLUME -> speakerBlockEntity.setVolumePercentForConnectedNetwork(packet.volumePercent);
            case SEEK -> speakerBlockEntity.seekPlaybackForConnectedNetwork(packet.playbackTicks, packet.durationTicks);
        }
    }

    /**
     * Constants travel as their enum position, so reordering or inserting them changes what a
     * given byte means to the other side.
     */
    public enum Action {
        SELECT,
        PLAY,
        STOP,
        VOLUME,
        SEEK
    }
}

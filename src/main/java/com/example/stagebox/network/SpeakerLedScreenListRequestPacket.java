/*
 * Lets a client with a speaker's menu open ask for the list of LED screen groups wired to that
 * speaker. The server answers only that player, with a SpeakerLedScreenListPacket built from the
 * roots the wire network finds. sendCurrentList is shared with SpeakerLedScreenControlPacket,
 * which calls it after applying new settings.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record SpeakerLedScreenListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerLedScreenListRequestPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.speakerPos);
    }

    public static SpeakerLedScreenListRequestPacket decode(FriendlyByteBuf buffer) {
        return new SpeakerLedScreenListRequestPacket(buffer.m_130135_());
    }

    public static void handle(SpeakerLedScreenListRequestPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerLedScreenListRequestPacket packet, ServerPlayer player) {
        // A request from a player without this speaker's menu open is dropped without reply. This
        // includes a player viewing a different speaker.
        if (player == null || !(player.f_36096_ instanceof StageBoxSpeakerMenu menu) ||
                !menu.getBlockPos().equals(packet.speakerPos)) {
            return;
        }

        BlockEntity blockEntity = player.m_9236_().m_7702_(packet.speakerPos);
        if (blockEntity instanceof StageBoxSpeakerBlockEntity speaker) {
            sendCurrentList(player, packet.speakerPos, speaker);
        }
    }

    /**
     * Roots are looked up on each call, so the list reflects wiring changes since the last
     * request.
     */
    static void sendCurrentList(ServerPlayer player, BlockPos speakerPos, StageBoxSpeakerBlockEntity speaker) {
        List<BlockPos> roots = StageBoxSpeakerWireNetwork.findConnectedLedScreenRoots(speaker);
        // PLAYER delivers the packet to this one player only.
        StageBoxNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SpeakerLedScreenListPacket(speakerPos, createSnapshots(player.m_9236_(), roots)));
    }

    private static List<SpeakerLedScreenListPacket.LedScreenSnapshot> createSnapshots(Level level, List<BlockPos> roots) {
        List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens = new ArrayList<>();
        // Roots without an LED screen block entity are skipped, so the list can be shorter than
        // the roots found.
        for (BlockPos root : roots) {
            if (level.m_7702_(root) instanceof StageLedScreenBlockEntity screen) {
                screens.add(new SpeakerLedScreenListPacket.LedScreenSnapshot(
                        root,
                        screen.getDisplayText(),
                        screen.getColorRgb(),
                        screen.getMode(),
                        screen.getSpeedPercent(),
                        screen.getBrightnessPercent(),
                        screen.getTextScalePercent(),
                        screen.isScreenOn(),
                        screen.isSyncWithSpeaker()));
            }
        }
        return screens;
    }
}

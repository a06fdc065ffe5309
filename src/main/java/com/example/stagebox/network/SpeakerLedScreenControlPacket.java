/*
 * Applies LED screen settings chosen in a speaker's menu to one screen group wired to that
 * speaker, then sends the player a fresh screen list. The fixed field order must match between
 * encode and decode. The server accepts the packet only when three checks pass. The sender must
 * have this speaker's menu open. The target root must be among the roots the wire network finds
 * for the speaker. That position must still be the matching main block of its group.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record SpeakerLedScreenControlPacket(
        BlockPos speakerPos,
        BlockPos ledRootPos,
        String text,
        int colorRgb,
        int mode,
        int speedPercent,
        int brightnessPercent,
        int textScalePercent,
        boolean screenOn,
        boolean syncWithSpeaker) {

    public static void encode(SpeakerLedScreenControlPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.speakerPos);
        buffer.m_130064_(packet.ledRootPos);
        // The text is cleaned by sanitizeText before the MAX_TEXT_LENGTH cap is applied.
        buffer.m_130072_(StageLedScreenBlockEntity.sanitizeText(packet.text), StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        buffer.m_130130_(packet.colorRgb);
        buffer.m_130130_(packet.mode);
        buffer.m_130130_(packet.speedPercent);
        buffer.m_130130_(packet.brightnessPercent);
        buffer.m_130130_(packet.textScalePercent);
        buffer.writeBoolean(packet.screenOn);
        buffer.writeBoolean(packet.syncWithSpeaker);
    }

    public static SpeakerLedScreenControlPacket decode(FriendlyByteBuf buffer) {
        return new SpeakerLedScreenControlPacket(
                buffer.m_130135_(),
                buffer.m_130135_(),
                buffer.m_130136_(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean());
    }

    public static void handle(SpeakerLedScreenControlPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerLedScreenControlPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }

        if (!(player.f_36096_ instanceof StageBoxSpeakerMenu menu) ||
                !menu.getBlockPos().equals(packet.speakerPos)) {
            return;
        }

        Level level = player.m_9236_();
        BlockEntity speakerBlockEntity = level.m_7702_(packet.speakerPos);
        if (!(speakerBlockEntity instanceof StageBoxSpeakerBlockEntity speaker)) {
            return;
        }

        // Limits the target to screens wired to this speaker, so any other root is dropped even if
        // a screen exists there.
        List<BlockPos> connectedRoots = StageBoxSpeakerWireNetwork.findConnectedLedScreenRoots(speaker);
        if (!connectedRoots.contains(packet.ledRootPos)) {
            return;
        }

        BlockEntity ledBlockEntity = level.m_7702_(packet.ledRootPos);
        if (!(ledBlockEntity instanceof StageLedScreenBlockEntity ledScreen)) {
            return;
        }

        // The group root is searched for again, so a position that stopped being its group's root
        // since the list was sent is ignored.
        Direction direction = ledScreen.getFacing();
        BlockPos groupRoot = StageLedScreenBlock.findGroupRoot(level, packet.ledRootPos, direction);
        if (!packet.ledRootPos.equals(groupRoot) || !StageLedScreenBlock.isMatchingMain(level, groupRoot, direction)) {
            return;
        }

        // With sync on, power follows speaker.isActive() and the packet's screenOn is ignored. For
        // example, if sync is on and the speaker is inactive, a request to switch on leaves the
        // screen off. The speaker position is passed only when syncing, and null otherwise.
        StageLedScreenBlockEntity.applySettingsForGroup(
                ledScreen,
                packet.text,
                packet.colorRgb,
                packet.mode,
                packet.speedPercent,
                packet.brightnessPercent,
                packet.textScalePercent,
                packet.syncWithSpeaker ? speaker.isActive() : packet.screenOn,
                packet.syncWithSpeaker,
                packet.syncWithSpeaker ? packet.speakerPos : null);
        // The list is sent again so the menu shows the values as stored after they were applied.
        SpeakerLedScreenListRequestPacket.sendCurrentList(player, packet.speakerPos, speaker);
    }
}

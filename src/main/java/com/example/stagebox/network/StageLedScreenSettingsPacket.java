/*
 * Carries LED screen settings edited in the screen's menu to the server, which applies them to the
 * screen's group. encode writes the text through StageLedScreenBlockEntity.sanitizeText with that
 * class's MAX_TEXT_LENGTH as the limit. It then writes the five ints and the on flag in the order
 * decode reads them back. handleOnServer accepts the packet only when the sender has a
 * StageLedScreenMenu open for the same block position, the menu's validity check passes for that
 * player, and the position holds a StageLedScreenBlockEntity. The numbers and flag are then
 * forwarded unchanged.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageLedScreenMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record StageLedScreenSettingsPacket(BlockPos blockPos,
                                           String text,
                                           int colorRgb,
                                           int mode,
                                           int speedPercent,
                                           int brightnessPercent,
                                           int textScalePercent,
                                           boolean screenOn) {

    /**
     * The field order here must match decode exactly: position, text, color, mode, speed,
     * brightness, text scale, then the on flag.
     */
    public static void encode(StageLedScreenSettingsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130072_(StageLedScreenBlockEntity.sanitizeText(packet.text), StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        buffer.m_130130_(packet.colorRgb);
        buffer.m_130130_(packet.mode);
        buffer.m_130130_(packet.speedPercent);
        buffer.m_130130_(packet.brightnessPercent);
        buffer.m_130130_(packet.textScalePercent);
        buffer.writeBoolean(packet.screenOn);
    }

    /**
     * Text is read with the same MAX_TEXT_LENGTH limit that encode writes with.
     */
    public static StageLedScreenSettingsPacket decode(FriendlyByteBuf buffer) {
        return new StageLedScreenSettingsPacket(
                buffer.m_130135_(),
                buffer.m_130136_(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean());
    }

    public static void handle(StageLedScreenSettingsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(StageLedScreenSettingsPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Ties the update to the menu the player actually has open, so a packet naming a different
        // screen position than the open menu's is ignored.
        if (!(player.f_36096_ instanceof StageLedScreenMenu menu) || !menu.getBlockPos().equals(packet.blockPos)) {
            return;
        }
        // Re-checks the open menu for this player on the server thread before anything is changed.
        if (!menu.m_6875_(player)) {
            return;
        }
        if (!(player.m_9236_().m_7702_(packet.blockPos) instanceof StageLedScreenBlockEntity screenBlockEntity)) {
            return;
        }

        // The received text goes on exactly as decoded. The numeric fields and the on flag are
        // passed as sent.
        StageLedScreenBlockEntity.applySettingsForGroup(
                screenBlockEntity,
                packet.text,
                packet.colorRgb,
                packet.mode,
                packet.speedPercent,
                packet.brightnessPercent,
                packet.textScalePercent,
                packet.screenOn);
    }
}

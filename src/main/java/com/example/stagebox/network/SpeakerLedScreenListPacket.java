/*
 * Carries the server's snapshot of the LED screen groups wired to a speaker to the client, where
 * StageBoxClientPacketHandler handles it on the main thread. Each snapshot normalizes its text and
 * numbers when it is built. As a result, a list decoded on the client holds the same cleaned
 * values as the one built on the server. At most 128 entries are written, and at most 128 are
 * read.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.client.StageBoxClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SpeakerLedScreenListPacket(
        BlockPos speakerPos,
        List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens) {
    private static final int MAX_SCREEN_ROOTS = 128;

    public SpeakerLedScreenListPacket {
        // The caller's list is copied, so later changes to it do not reach the packet. List.copyOf
        // throws on a null list or a null element.
        screens = List.copyOf(screens);
    }

    public static void encode(SpeakerLedScreenListPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.speakerPos);
        // Extra entries are dropped, not sent. For example, a speaker with 200 wired groups sends
        // only the first 128, in list order.
        int count = Math.min(packet.screens.size(), MAX_SCREEN_ROOTS);
        buffer.m_130130_(count);
        for (int i = 0; i < count; i++) {
            LedScreenSnapshot screen = packet.screens.get(i);
            buffer.m_130064_(screen.rootPos());
            buffer.m_130072_(StageLedScreenBlockEntity.sanitizeText(screen.text()), StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
            buffer.m_130130_(screen.colorRgb());
            buffer.m_130130_(screen.mode());
            buffer.m_130130_(screen.speedPercent());
            buffer.m_130130_(screen.brightnessPercent());
            buffer.m_130130_(screen.textScalePercent());
            buffer.writeBoolean(screen.screenOn());
            buffer.writeBoolean(screen.syncWithSpeaker());
        }
    }

    public static SpeakerLedScreenListPacket decode(FriendlyByteBuf buffer) {
        BlockPos speakerPos = buffer.m_130135_();
        // The count that is read is capped at 128 too, so the list is sized for at most that many
        // entries.
        int count = Math.min(buffer.m_130242_(), MAX_SCREEN_ROOTS);
        List<LedScreenSnapshot> screens = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            screens.add(new LedScreenSnapshot(
                    buffer.m_130135_(),
                    buffer.m_130136_(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.readBoolean(),
                    buffer.readBoolean()));
        }
        return new SpeakerLedScreenListPacket(speakerPos, screens);
    }

    public static void handle(SpeakerLedScreenListPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> StageBoxClientPacketHandler.handleLedScreenList(packet));
        context.setPacketHandled(true);
    }

    public record LedScreenSnapshot(
            BlockPos rootPos,
            String text,
            int colorRgb,
            int mode,
            int speedPercent,
            int brightnessPercent,
            int textScalePercent,
            boolean screenOn,
            boolean syncWithSpeaker) {
        /**
         * Runs for every snapshot, including those built in decode, so clamping and sanitizing
         * happen on both sides. The field order here must match encode and decode.
         */
        public LedScreenSnapshot {
            text = StageLedScreenBlockEntity.sanitizeText(text);
            colorRgb = StageLedScreenBlockEntity.clampColor(colorRgb);
            mode = StageLedScreenBlockEntity.clampMode(mode);
            speedPercent = StageLedScreenBlockEntity.clampSpeed(speedPercent);
            brightnessPercent = StageLedScreenBlockEntity.clampBrightness(brightnessPercent);
            textScalePercent = StageLedScreenBlockEntity.clampTextScale(textScalePercent);
        }
    }
}

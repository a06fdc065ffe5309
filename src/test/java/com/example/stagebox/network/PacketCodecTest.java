/*
 * Round-trips one SpeakerActionPacket and one SpeakerLedScreenListPacket through encode and decode
 * and compares the results with equals. Every field must therefore be both written and part of
 * equality. The values cover negative coordinates, non-ASCII text, an empty name and a colour,
 * 0x1000000, above 24 bits.
 */
package com.example.stagebox.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class PacketCodecTest {
    @Test
    void packetsReadBackWhatWasWritten() {
        SpeakerActionPacket action = new SpeakerActionPacket(new BlockPos(-3, 70, 12), SpeakerActionPacket.Action.SEEK,
                "Rock", "Rock/Đêm nhạc.ogg", 80, 1200, 2400);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        SpeakerActionPacket.encode(action, buffer);
        assertEquals(action, SpeakerActionPacket.decode(new FriendlyByteBuf(buffer.readableCopy())));

        SpeakerLedScreenListPacket list = new SpeakerLedScreenListPacket(new BlockPos(1, 2, 3), List.of(
                new SpeakerLedScreenListPacket.LedScreenSnapshot(new BlockPos(4, 5, 6), "Xin chào", 0xFF4141, 5, 60, 90, 250, true, false),
                new SpeakerLedScreenListPacket.LedScreenSnapshot(new BlockPos(-7, 64, 9), "", 0x1000000, 11, 1, 0, 2000, false, true)));
        buffer = new FriendlyByteBuf();
        SpeakerLedScreenListPacket.encode(list, buffer);
        assertEquals(list, SpeakerLedScreenListPacket.decode(new FriendlyByteBuf(buffer.readableCopy())));
    }
}

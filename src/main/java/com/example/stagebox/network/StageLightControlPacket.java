/*
 * Lets a player with a speaker menu open change stage light settings across the speaker's
 * connected network. Each packet names the speaker position, a light type, an Action and one int
 * value. encode and decode move these four fields in the same order. handleOnServer requires a
 * sender whose open StageBoxSpeakerMenu is at the packet's position, and a
 * StageBoxSpeakerBlockEntity there. It then dispatches on the action to one of the speaker's
 * network-wide setters. The int carries either a flag or a number, depending on the action.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record StageLightControlPacket(BlockPos speakerPos,
                                      StageLightType lightType,
                                      Action action,
                                      int value) {

    /**
     * Each constant selects one setter in handleOnServer, and decode reads the action back by this
     * enum class, so both sides need the same list.
     */
    public enum Action {
        ACTIVE,
        SYNC,
        SPEED,
        BRIGHTNESS,
        BEAM_SIZE,
        BEAM_RANGE,
        COLOR,
        EFFECT,
        DISCO_SPREAD
    }

    /**
     * Both enums go through the buffer's enum write. decode must read them back in this order,
     * with StageLightType before Action.
     */
    public static void encode(StageLightControlPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.speakerPos);
        buffer.m_130068_(packet.lightType);
        buffer.m_130068_(packet.action);
        buffer.m_130130_(packet.value);
    }

    public static StageLightControlPacket decode(FriendlyByteBuf buffer) {
        return new StageLightControlPacket(
                buffer.m_130135_(),
                buffer.m_130066_(StageLightType.class),
                buffer.m_130066_(Action.class),
                buffer.m_130242_());
    }

    public static void handle(StageLightControlPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(StageLightControlPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The open menu must be a speaker menu for this exact position, so a packet naming any
        // other speaker is ignored.
        if (!(player.f_36096_ instanceof StageBoxSpeakerMenu menu) || !menu.getBlockPos().equals(packet.speakerPos)) {
            return;
        }
        if (!(player.m_9236_().m_7702_(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity)) {
            return;
        }

        // ACTIVE, SYNC and DISCO_SPREAD read the value as a flag: 0 gives false, and 1 or any
        // other value gives true. The other actions pass the int straight through.
        switch (packet.action) {
            case ACTIVE -> speakerBlockEntity.setStageLightsActiveForConnectedNetwork(packet.lightType, packet.value != 0);
            case SYNC -> speakerBlockEntity.setStageLightsSyncForConnectedNetwork(packet.lightType, packet.value != 0);
            case SPEED -> speakerBlockEntity.setStageLightsSpeedForConnectedNetwork(packet.lightType, packet.value);
            case BRIGHTNESS -> speakerBlockEntity.setStageLightsBrightnessForConnectedNetwork(packet.lightType, packet.value);
            case BEAM_SIZE -> speakerBlockEntity.setStageLightsBeamSizeForConnectedNetwork(packet.lightType, packet.value);
            case BEAM_RANGE -> speakerBlockEntity.setStageLightsBeamRangeForConnectedNetwork(packet.lightType, packet.value);
            case COLOR -> speakerBlockEntity.setStageLightsColorForConnectedNetwork(packet.lightType, packet.value);
            case EFFECT -> speakerBlockEntity.setStageLightsEffectForConnectedNetwork(packet.lightType, packet.value);
            // Spread is applied only when the light type is DISCO_BALL. For any other type, this
            // action does nothing.
            case DISCO_SPREAD -> {
                if (packet.lightType == StageLightType.DISCO_BALL) {
                    speakerBlockEntity.setDiscoBallWideSpreadForConnectedNetwork(packet.value != 0);
                }
            }
        }
    }
}

/*
 * Creates the mod's single Forge SimpleChannel and registers its seven packet types on it. Message
 * ids come from a counter in registration order, so client and server must call register with the
 * same packets in the same order. The first four registrations give no direction. The last three
 * are each pinned to one direction: client to server for the list request and control packets,
 * server to client for the list reply.
 */
package com.example.stagebox.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class StageBoxNetwork {
    /**
     * Both acceptance checks compare against this same string, so a peer that reports any other
     * version string fails them.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("stagebox", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    /**
     * Incremented once per registration, giving ids 0 to 6. Inserting or reordering a registration
     * shifts every later id.
     */
    private static int nextMessageId = 0;

    private StageBoxNetwork() {
    }

    /**
     * Calling this again would continue the counter from 7 and register the same packet classes a
     * second time.
     */
    public static void register() {
        CHANNEL.registerMessage(nextMessageId++, SpeakerActionPacket.class, SpeakerActionPacket::encode,
                SpeakerActionPacket::decode, SpeakerActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, StageLightControlPacket.class, StageLightControlPacket::encode,
                StageLightControlPacket::decode, StageLightControlPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, SpeakerPlaybackErrorPacket.class, SpeakerPlaybackErrorPacket::encode,
                SpeakerPlaybackErrorPacket::decode, SpeakerPlaybackErrorPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, StageLedScreenSettingsPacket.class, StageLedScreenSettingsPacket::encode,
                StageLedScreenSettingsPacket::decode, StageLedScreenSettingsPacket::handle);
        // The request and control packets are pinned to client-to-server and the list reply to
        // server-to-client, so each is registered for one direction only.
        CHANNEL.registerMessage(nextMessageId++, SpeakerLedScreenListRequestPacket.class, SpeakerLedScreenListRequestPacket::encode,
                SpeakerLedScreenListRequestPacket::decode, SpeakerLedScreenListRequestPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId++, SpeakerLedScreenListPacket.class, SpeakerLedScreenListPacket::encode,
                SpeakerLedScreenListPacket::decode, SpeakerLedScreenListPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId++, SpeakerLedScreenControlPacket.class, SpeakerLedScreenControlPacket::encode,
                SpeakerLedScreenControlPacket::decode, SpeakerLedScreenControlPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}

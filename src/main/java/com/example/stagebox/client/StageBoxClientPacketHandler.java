/*
 * If the current screen (mc.f_91080_) is anything other than a StageBoxSpeakerScreen, including no
 * screen at all, the received list is simply discarded.
 */
package com.example.stagebox.client;

import com.example.stagebox.client.screen.StageBoxSpeakerScreen;
import com.example.stagebox.network.SpeakerLedScreenListPacket;

import net.minecraft.client.Minecraft;

/**
 * Client-only handler that forwards received packets to the open speaker screen.
 */
public final class StageBoxClientPacketHandler {

    private StageBoxClientPacketHandler() {}

    public static void handleLedScreenList(SpeakerLedScreenListPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof StageBoxSpeakerScreen speakerScreen) {
            speakerScreen.handleLedScreenList(packet.speakerPos(), packet.screens());
        }
    }
}

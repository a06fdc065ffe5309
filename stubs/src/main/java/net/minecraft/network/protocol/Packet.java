// Stand-in for Minecraft: Packet, something sent over a connection and handled by the listener on the other side.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

@FunctionalInterface
public interface Packet<T extends PacketListener> {
    void handle(T listener);
}

// Stand-in for Minecraft: PacketListener, the side that handles arriving packets.
package net.minecraft.network;

public interface PacketListener {
}

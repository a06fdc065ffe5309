// Stand-in for Forge: PacketDistributor, who a server packet goes to; here one player.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /**
     * Only PLAYER here; Forge also has ALL, DIMENSION and others.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return new PacketTarget(packet -> player.get().connection.send(packet));
    }

    public record PacketTarget(java.util.function.Consumer<Packet<ClientGamePacketListener>> sender) {
    }
}

// Stand-in for Minecraft: ServerGamePacketListenerImpl, the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Connection connection) {
        this.server = server;
        this.player = player;
        this.connection = connection;
    }

    public void send(Packet<ClientGamePacketListener> packet) {
        connection.send(packet);
    }

    @Override
    public void handleUseItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        // No reach check here, unlike the game.
        player.gameMode.useItemOn(stack, hand, hitResult);
    }

    @Override
    public void handlePlayerAction(BlockPos pos) {
        // Always breaks the block at once; the game's packet names the action, such as starting to
        // dig.
        player.gameMode.destroyBlock(pos);
    }

    @Override
    public void handleMovePlayer(double x, double y, double z) {
        // Moves without the game's speed or collision checks.
        player.moveTo(x, y, z);
    }

    @Override
    public void handleContainerClose(int containerId) {
        if (player.f_36096_ != null && player.f_36096_.containerId == containerId) {
            player.doCloseContainer();
        }
    }

    @Override
    public void handleCustomPayload(ResourceLocation channel, byte[] data) {
        NetworkRegistry.getChannel(channel).receive(data, NetworkDirection.PLAY_TO_SERVER, player, server.tasks());
    }
}

// Stand-in for Minecraft: ClientPacketListener, the client's end of the connection: applies what the server sends and sends the player's actions.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

/**
 * Each handler applies its packet on whatever thread calls it, unlike Minecraft, whose handlers
 * first pass the packet through PacketUtils.ensureRunningOnSameThread so that it is applied on the
 * client's main thread.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, ClientLevel level, Connection connection) {
        this.minecraft = minecraft;
        this.level = level;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    private void send(Packet<ServerGamePacketListener> packet) {
        connection.send(packet);
    }

    public void sendUseItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        send(listener -> listener.handleUseItemOn(stack, hand, hitResult));
    }

    public void sendDestroyBlock(BlockPos pos) {
        send(listener -> listener.handlePlayerAction(pos));
    }

    public void sendMove(double x, double y, double z) {
        send(listener -> listener.handleMovePlayer(x, y, z));
    }

    public void sendContainerClose(int containerId) {
        send(listener -> listener.handleContainerClose(containerId));
    }

    public void sendToServer(ResourceLocation channel, byte[] data) {
        send(listener -> listener.handleCustomPayload(channel, data));
    }

    @Override
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 19);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = level.m_7702_(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) {
            blockEntity.onDataPacket(connection, packet);
        }
    }

    @Override
    public void handleChunkBlockEntities(List<BlockPos> positions, List<CompoundTag> updateTags) {
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            level.removeBlockEntity(pos);
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
                level.addBlockEntity(blockEntity);
                blockEntity.handleUpdateTag(updateTags.get(i));
            }
        }
    }

    @Override
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, byte[] extraData) {
        AbstractContainerMenu menu = type.create(containerId, minecraft.f_91074_.getInventory(), new FriendlyByteBuf(extraData));
        Screen screen = MenuScreens.create(type, menu, minecraft.f_91074_.getInventory(), title);
        if (screen != null) {
            minecraft.f_91074_.f_36096_ = menu;
            minecraft.setScreen(screen);
        }
    }

    @Override
    public void handleContainerSetData(int containerId, int slot, int value) {
        AbstractContainerMenu menu = minecraft.f_91074_.f_36096_;
        if (menu != null && menu.containerId == containerId) {
            menu.setData(slot, value);
        }
    }

    @Override
    public void handleContainerClose(int containerId) {
        minecraft.f_91074_.clientSideCloseContainer();
    }

    @Override
    public void handleCustomPayload(ResourceLocation channel, byte[] data) {
        NetworkRegistry.getChannel(channel).receive(data, NetworkDirection.PLAY_TO_CLIENT, null, minecraft.tasks());
    }
}

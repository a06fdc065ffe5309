// Stand-in for Minecraft: ServerPlayer, the player on the integrated server: opens menus, keeps their data sent and closes them.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** Opens the provider's menu here and sends the open data to the client, as NetworkHooks.openScreen does. */
    public void openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (f_36096_ != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, getInventory(), this);
        if (menu == null) {
            return;
        }
        byte[] data = extraData.readableCopy();
        int containerId = containerCounter;
        connection.send(listener -> listener.handleOpenScreen(containerId, menu.getType(), provider.m_5446_(), data));
        f_36096_ = menu;
    }

    /** Each tick: changed menu data goes to the client as 16-bit shorts, and a menu no longer valid is closed. */
    public void tickMenu() {
        AbstractContainerMenu menu = f_36096_;
        if (menu == null) {
            return;
        }
        for (int[] changed : menu.collectChangedData()) {
            connection.send(listener -> listener.handleContainerSetData(menu.containerId, changed[0], (short) changed[1]));
        }
        if (!menu.m_6875_(this)) {
            closeContainer();
        }
    }

    /** The server closes the menu, and tells the client to close its screen. */
    public void closeContainer() {
        if (f_36096_ != null) {
            int containerId = f_36096_.containerId;
            connection.send(listener -> listener.handleContainerClose(containerId));
            doCloseContainer();
        }
    }

    public void doCloseContainer() {
        if (f_36096_ != null) {
            f_36096_.removed(this);
            f_36096_ = null;
        }
    }
}

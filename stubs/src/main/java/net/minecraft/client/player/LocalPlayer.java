// Stand-in for Minecraft: LocalPlayer, the client's player: keeps the messages it is shown and closes its menu.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, Minecraft minecraft) {
        super(level);
        this.minecraft = minecraft;
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }

    /** Moves here and tells the server, as walking does. */
    public void walkTo(double x, double y, double z) {
        moveTo(x, y, z);
        minecraft.m_91403_().sendMove(x, y, z);
    }

    /** Closes the open menu: the server is told, and the screen goes. */
    public void closeContainer() {
        if (f_36096_ != null) {
            minecraft.m_91403_().sendContainerClose(f_36096_.containerId);
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        f_36096_ = null;
        minecraft.setScreen(null);
    }
}

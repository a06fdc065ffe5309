// Stand-in for Minecraft: AbstractContainerMenu, a menu with data slots that the server sends to the client when they change.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    private final List<Integer> lastSent = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    /** checkContainerDataCount */
    protected static void m_38886_(ContainerData data, int expected) {
        if (data.m_6499_() < expected) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + expected);
        }
    }

    /** addDataSlots */
    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) {
            dataSources.add(data);
            dataIndexes.add(i);
            lastSent.add(null);
        }
    }

    /** stillValid: the block is still there and the player within 8 blocks of its centre */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** The data slots whose value changed since they were last sent, as {index, value} pairs; marks them sent. */
    public List<int[]> collectChangedData() {
        List<int[]> changed = new ArrayList<>();
        for (int i = 0; i < dataSources.size(); i++) {
            int value = dataSources.get(i).m_6413_(dataIndexes.get(i));
            if (lastSent.get(i) == null || lastSent.get(i) != value) {
                lastSent.set(i, value);
                changed.add(new int[] {i, value});
            }
        }
        return changed;
    }

    public void setData(int slot, int value) {
        dataSources.get(slot).m_8050_(dataIndexes.get(slot), value);
    }

    public void removed(Player player) {
    }
}

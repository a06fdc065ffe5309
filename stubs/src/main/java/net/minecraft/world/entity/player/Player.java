// Stand-in for Minecraft: Player, with its inventory, game mode and open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** containerMenu: null while no menu is open */
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory = new Inventory(this);
    private boolean creative;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** isCreative */
    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }
}

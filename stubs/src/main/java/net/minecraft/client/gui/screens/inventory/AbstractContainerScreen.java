// Stand-in for Minecraft: AbstractContainerScreen, a screen for an open menu, drawn as a centred image with background, widgets and labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** inventoryLabelY */
    protected int f_97731_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;
    /** menu */
    protected final T f_97732_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    /** init */
    @Override
    protected void m_7856_() {
        f_97735_ = (width - f_97726_) / 2;
        f_97736_ = (height - f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Only the title is drawn; Minecraft also draws the inventory's title.
        guiGraphics.m_280614_(f_96547_, f_96539_, 8, 6, 0x404040, false);
    }

    /** containerTick */
    public void m_181908_() {
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        // Slots and items are not drawn here, unlike Minecraft.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pushPose();
        guiGraphics.translate(f_97735_, f_97736_);
        m_280003_(guiGraphics, mouseX, mouseY);
        guiGraphics.popPose();
    }

    /** renderTooltip */
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void tick() {
        // Runs with no player check; Minecraft ticks the container only while the player is alive,
        // otherwise closing it.
        m_181908_();
    }

    /** onClose */
    @Override
    public void m_7379_() {
        f_96541_.f_91074_.closeContainer();
        super.m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        // 69 is E, the default inventory key.
        if (keyCode == 69) {
            m_7379_();
            return true;
        }
        return false;
    }

    public T getMenu() {
        return f_97732_;
    }
}

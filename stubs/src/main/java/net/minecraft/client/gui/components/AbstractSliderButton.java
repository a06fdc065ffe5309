// Stand-in for Minecraft: AbstractSliderButton, a widget whose 0..1 value follows the pointer when clicked or dragged.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Arrow keys don't move this slider, unlike Minecraft's, which nudges a focused slider's value
 * with left and right.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    /** onClick */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** onDrag */
    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    /** onRelease */
    @Override
    public void m_7691_(double mouseX, double mouseY) {
    }

    private void setValueFromMouse(double mouseX) {
        double value = (mouseX - (m_252754_() + 4)) / (double) (m_5711_() - 8);
        value = Math.max(0.0D, Math.min(1.0D, value));
        double old = f_93577_;
        f_93577_ = value;
        if (old != value) {
            m_5697_();
        }
        m_5695_();
    }

    /** renderWidget */
    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        // Flat fills replace Minecraft's textured track and handle.
        guiGraphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF404040);
        int knobX = x + (int) (f_93577_ * (m_5711_() - 8));
        guiGraphics.m_280509_(knobX, y, knobX + 8, y + m_93694_(), m_198029_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.m_280653_(guiGraphics.getFont(), m_6035_(), x + m_5711_() / 2, y + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}

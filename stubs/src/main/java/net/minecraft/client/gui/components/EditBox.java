// Stand-in for Minecraft: EditBox, a one-line text field that takes typed characters.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean editable = true;
    private int frame;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue */
    public void m_94144_(String text) {
        // No text filter is checked here, unlike Minecraft's setValue.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    /** tick */
    public void m_94120_() {
        frame++;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean charTyped(char c) {
        // Typed characters always append at the end, as no cursor or selection is kept; Minecraft
        // inserts at the cursor.
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            value = value + c;
            onValueChange();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Backspace (259) is handled, removing the last character; Minecraft also handles
        // Delete, arrows, Home, End and clipboard shortcuts.
        if (!canConsumeInput() || keyCode != 259) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            onValueChange();
        }
        return true;
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** renderWidget */
    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        guiGraphics.m_280509_(x - 1, y - 1, x + m_5711_() + 1, y + m_93694_() + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF000000);
        String shown = font.m_92834_(value, m_5711_() - 8);
        int textY = y + (m_93694_() - 8) / 2;
        int end = guiGraphics.m_280056_(font, shown, x + 4, textY, editable ? 0xE0E0E0 : 0x707070, true);
        if (m_93696_() && editable && frame / 6 % 2 == 0 && shown.length() == value.length()) {
            guiGraphics.m_280056_(font, "_", end, textY, 0xE0E0E0, true);
        }
    }
}

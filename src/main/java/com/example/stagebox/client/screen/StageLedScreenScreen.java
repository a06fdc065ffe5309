/*
 * Client-side settings screen for an LED screen block. It loads the block's text, colour, mode,
 * speed, brightness, text scale and power state, lets the player edit them with a text box,
 * cycling buttons and three sliders, and sends them to the server as one
 * StageLedScreenSettingsPacket. Edits stay in this screen's own fields until Apply or the power
 * toggle sends them, and the inner LedSlider reads and writes those same fields. Setup must load
 * the values before any slider is built, because each slider takes its starting position from
 * them. LedButton and LedSlider draw their own flat panel styling through drawPanel.
 */
package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageLedScreenMenu;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLedScreenSettingsPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class StageLedScreenScreen extends AbstractContainerScreen<StageLedScreenMenu> {
    private static final int COLOR_PANEL = 0xF00B1018;
    private static final int COLOR_PANEL_SOFT = 0xEE17202E;
    private static final int COLOR_BORDER = 0xFF314258;
    private static final int COLOR_CYAN = 0xFF32F6FF;
    private static final int COLOR_PINK = 0xFFFF4FA3;
    private static final int COLOR_GREEN = 0xFF62FF9A;
    private static final int COLOR_MUTED = 0xFF9DADBF;
    /**
     * The order here is the cycle the colour button steps through, and the first entry is also
     * where any colour not in the list jumps to.
     */
    private static final int[] TEXT_COLORS = new int[] {
            0xFFFFFF,
            0xFF4141,
            0xFFD966,
            0x62FF9A,
            0x42D9FF,
            0xB077FF,
            0x32F6FF,
            // Outside the RGB range; stands for the rainbow colour
            StageLedScreenBlockEntity.RAINBOW_COLOR
    };

    private EditBox textBox;
    private Button powerButton;
    private Button colorButton;
    private Button modeButton;
    private LedSlider speedSlider;
    private LedSlider brightnessSlider;
    private LedSlider textScaleSlider;
    /**
     * Editable copy of the block's settings, starting from the block entity defaults and
     * overwritten by syncFromBlockEntity during setup; nothing reaches the block until sendApply
     * runs.
     */
    private int colorRgb = StageLedScreenBlockEntity.DEFAULT_COLOR;
    private int mode = StageLedScreenBlockEntity.MODE_STILL;
    private int speedPercent = StageLedScreenBlockEntity.DEFAULT_SPEED;
    private int brightnessPercent = StageLedScreenBlockEntity.DEFAULT_BRIGHTNESS;
    private int textScalePercent = StageLedScreenBlockEntity.DEFAULT_TEXT_SCALE;
    private boolean screenOn = true;
    /**
     * Read only to enable or disable the power button; sendApply does not include it in the
     * packet.
     */
    private boolean syncWithSpeaker;

    public StageLedScreenScreen(StageLedScreenMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The background drawing and widget layout assume this 320 by 206 area: widgets run from x
        // + 16 to x + 304.
        this.f_97726_ = 320;
        this.f_97727_ = 206;
        // Moves the inventory label out of view
        this.f_97731_ = 1000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Must come before the sliders are created, since each LedSlider constructor reads the
        // percent fields to place its handle.
        syncFromBlockEntity();

        int x = f_97735_;
        int y = f_97736_;

        textBox = new EditBox(f_96547_, x + 16, y + 42, 288, 20, Component.m_237115_("gui.stagebox.led_text"));
        textBox.m_94199_(StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        textBox.m_94144_(getBlockEntityText());
        m_142416_(textBox);

        // The three cycling buttons start with empty labels; updateMessages fills them in once all
        // widgets exist.
        powerButton = addLedButton(Component.m_237119_(), x + 16, y + 72, 92, 20, button -> toggleScreenPower(), COLOR_GREEN);
        colorButton = addLedButton(Component.m_237119_(), x + 112, y + 72, 92, 20, button -> {
            colorRgb = nextColor(colorRgb);
            updateMessages();
        }, COLOR_CYAN);
        modeButton = addLedButton(Component.m_237119_(), x + 208, y + 72, 96, 20, button -> {
            // Wraps to the first mode after the last, so the index stays below MODE_COUNT.
            mode = (mode + 1) % StageLedScreenBlockEntity.MODE_COUNT;
            updateMessages();
        }, COLOR_PINK);

        speedSlider = m_142416_(new LedSlider(x + 16, y + 104, 288, 20, SliderKind.SPEED));
        brightnessSlider = m_142416_(new LedSlider(x + 16, y + 130, 288, 20, SliderKind.BRIGHTNESS));
        textScaleSlider = m_142416_(new LedSlider(x + 16, y + 156, 288, 20, SliderKind.TEXT_SCALE));

        // Only Apply sends; Done calls m_7379_ without sending, so edits other than power that
        // were not applied are not sent by it.
        addLedButton(Component.m_237115_("gui.stagebox.led_apply"), x + 164, y + 180, 68, 20, button -> sendApply(), COLOR_GREEN);
        addLedButton(Component.m_237115_("gui.stagebox.led_done"), x + 236, y + 180, 68, 20, button -> m_7379_(), COLOR_PINK);

        updateMessages();
        // Focusing the text box here means the key handler below routes typing into it from the
        // start.
        this.m_264313_(textBox);
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        if (textBox != null) {
            textBox.m_94120_();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The focused text box takes every key but Escape, so typing never closes the screen.
        if (keyCode != 256 && textBox != null && textBox.f_93624_ && textBox.m_93696_()) {
            textBox.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        // A dark one-pixel frame, then the main fill inset by one pixel on every side.
        guiGraphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xF004060A);
        guiGraphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + f_97727_ - 1, COLOR_PANEL);
        drawPanel(guiGraphics, x + 8, y + 28, f_97726_ - 16, 168, COLOR_PANEL_SOFT, COLOR_BORDER);
        // A two-pixel cyan rule just under the text label.
        guiGraphics.m_280509_(x + 12, y + 34, x + f_97726_ - 12, y + 36, COLOR_CYAN);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel origin, unlike the background method, which
        // adds x and y itself.
        guiGraphics.m_280614_(f_96547_, f_96539_, 12, 10, 0xFFFFFFFF, false);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.stagebox.led_text"), 16, 29, COLOR_MUTED, false);
        String preview = textBox == null ? "" : textBox.m_94155_();
        // The preview shows the live contents of the text box each frame, not the text saved on
        // the block, cut to 276 pixels wide.
        guiGraphics.m_280056_(f_96547_, f_96547_.m_92834_(preview, 276), 16, 194, COLOR_MUTED, false);
    }

    private void syncFromBlockEntity() {
        // Prefers the block entity in the client world at the menu's position; if there is no
        // world or no matching block entity, the menu's own values are used instead.
        if (this.f_96541_ != null
                && this.f_96541_.f_91073_ != null
                && this.f_96541_.f_91073_.m_7702_(this.f_97732_.getBlockPos()) instanceof StageLedScreenBlockEntity screen) {
            colorRgb = screen.getColorRgb();
            mode = screen.getMode();
            speedPercent = screen.getSpeedPercent();
            brightnessPercent = screen.getBrightnessPercent();
            textScalePercent = screen.getTextScalePercent();
            screenOn = screen.isScreenOn();
            syncWithSpeaker = screen.isSyncWithSpeaker();
            return;
        }

        // Fallback values are passed through the block entity's clamp helpers so the sliders and
        // cycles start inside their allowed ranges.
        colorRgb = StageLedScreenBlockEntity.clampColor(this.f_97732_.getColorRgb());
        mode = StageLedScreenBlockEntity.clampMode(this.f_97732_.getMode());
        speedPercent = StageLedScreenBlockEntity.clampSpeed(this.f_97732_.getSpeedPercent());
        brightnessPercent = StageLedScreenBlockEntity.clampBrightness(this.f_97732_.getBrightnessPercent());
        textScalePercent = StageLedScreenBlockEntity.clampTextScale(this.f_97732_.getTextScalePercent());
        screenOn = this.f_97732_.isScreenOn();
        syncWithSpeaker = this.f_97732_.isSyncWithSpeaker();
    }

    /**
     * Returns an empty string when the block entity cannot be found, so the text box then starts
     * blank.
     */
    private String getBlockEntityText() {
        if (this.f_96541_ != null
                && this.f_96541_.f_91073_ != null
                && this.f_96541_.f_91073_.m_7702_(this.f_97732_.getBlockPos()) instanceof StageLedScreenBlockEntity screen) {
            return screen.getDisplayText();
        }
        return "";
    }

    private void sendApply() {
        String text = textBox == null ? "" : textBox.m_94155_();
        // Every send carries the full set of current values, including any edits not yet applied,
        // so the server always gets a complete snapshot.
        StageBoxNetwork.CHANNEL.sendToServer(new StageLedScreenSettingsPacket(
                this.f_97732_.getBlockPos(),
                text,
                colorRgb,
                mode,
                speedPercent,
                brightnessPercent,
                textScalePercent,
                screenOn
        ));
    }

    private void toggleScreenPower() {
        // Unlike the other controls, power takes effect at once, and because sendApply sends every
        // field, pending text, colour, mode and slider edits go out with it.
        screenOn = !screenOn;
        updateMessages();
        sendApply();
    }

    private void updateMessages() {
        if (powerButton != null) {
            powerButton.m_93666_(Component.m_237115_(screenOn ? "gui.stagebox.led_screen_on" : "gui.stagebox.led_screen_off"));
            // While the block is synced with a speaker the power button is inactive, and LedButton
            // draws it greyed out.
            powerButton.f_93623_ = !syncWithSpeaker;
        }
        if (colorButton != null) {
            // Also runs from the button callbacks, so labels change as soon as colour or mode is
            // cycled.
            colorButton.m_93666_(Component.m_237110_("gui.stagebox.led_color", colorName(colorRgb)));
        }
        if (modeButton != null) {
            modeButton.m_93666_(Component.m_237110_("gui.stagebox.led_mode", modeName(mode)));
        }
        // The null checks let this run before every widget exists; each slider re-reads its field
        // so its handle and label match the current value.
        if (speedSlider != null) {
            speedSlider.syncValue();
        }
        if (brightnessSlider != null) {
            brightnessSlider.syncValue();
        }
        if (textScaleSlider != null) {
            textScaleSlider.syncValue();
        }
    }

    /**
     * Example: 0xFFFFFF is entry 0 and moves to 0xFF4141; RAINBOW_COLOR is the last entry and
     * wraps back to 0xFFFFFF; a value not in the list also goes to 0xFFFFFF.
     */
    private static int nextColor(int current) {
        for (int i = 0; i < TEXT_COLORS.length; i++) {
            if (TEXT_COLORS[i] == current) {
                return TEXT_COLORS[(i + 1) % TEXT_COLORS.length];
            }
        }
        return TEXT_COLORS[0];
    }

    private static Component colorName(int colorRgb) {
        // White is the label both for 0xFFFFFF and for any value without its own case.
        return switch (colorRgb) {
            case 0xFF4141 -> Component.m_237115_("gui.stagebox.led_color_red");
            case 0xFFD966 -> Component.m_237115_("gui.stagebox.led_color_yellow");
            case 0x62FF9A -> Component.m_237115_("gui.stagebox.led_color_green");
            case 0x42D9FF -> Component.m_237115_("gui.stagebox.led_color_blue");
            case 0xB077FF -> Component.m_237115_("gui.stagebox.led_color_purple");
            case 0x32F6FF -> Component.m_237115_("gui.stagebox.led_color_cyan");
            case StageLedScreenBlockEntity.RAINBOW_COLOR -> Component.m_237115_("gui.stagebox.led_color_rainbow");
            default -> Component.m_237115_("gui.stagebox.led_color_white");
        };
    }

    private static Component modeName(int mode) {
        // Any mode value without its own case, including out-of-range values, is labelled
        // right-to-left.
        return switch (mode) {
            case StageLedScreenBlockEntity.MODE_LEFT_TO_RIGHT -> Component.m_237115_("gui.stagebox.led_mode_left_to_right");
            case StageLedScreenBlockEntity.MODE_STILL -> Component.m_237115_("gui.stagebox.led_mode_still");
            case StageLedScreenBlockEntity.MODE_BLINK -> Component.m_237115_("gui.stagebox.led_mode_blink");
            case StageLedScreenBlockEntity.MODE_BOUNCE -> Component.m_237115_("gui.stagebox.led_mode_bounce");
            case StageLedScreenBlockEntity.MODE_RAINBOW -> Component.m_237115_("gui.stagebox.led_mode_rainbow");
            case StageLedScreenBlockEntity.MODE_UP -> Component.m_237115_("gui.stagebox.led_mode_up");
            case StageLedScreenBlockEntity.MODE_DOWN -> Component.m_237115_("gui.stagebox.led_mode_down");
            case StageLedScreenBlockEntity.MODE_VERTICAL_BOUNCE -> Component.m_237115_("gui.stagebox.led_mode_vertical_bounce");
            case StageLedScreenBlockEntity.MODE_DIAGONAL_BOUNCE -> Component.m_237115_("gui.stagebox.led_mode_diagonal_bounce");
            case StageLedScreenBlockEntity.MODE_TYPEWRITER -> Component.m_237115_("gui.stagebox.led_mode_typewriter");
            case StageLedScreenBlockEntity.MODE_WAVE -> Component.m_237115_("gui.stagebox.led_mode_wave");
            default -> Component.m_237115_("gui.stagebox.led_mode_right_to_left");
        };
    }

    private Button addLedButton(Component message, int x, int y, int width, int height, Button.OnPress onPress, int accent) {
        return m_142416_(new LedButton(x, y, width, height, message, onPress, accent));
    }

    /**
     * Three fills: the border colour across the whole area, the fill inset by one pixel, and a
     * faint one-pixel highlight line along the inside top edge.
     */
    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, borderColor);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, fillColor);
        guiGraphics.m_280509_(x + 2, y + 2, x + width - 2, y + 3, 0x28FFFFFF);
    }

    private enum SliderKind {
        SPEED,
        BRIGHTNESS,
        TEXT_SCALE
    }

    private class LedButton extends Button {
        private final int accent;

        LedButton(int x, int y, int width, int height, Component message, OnPress onPress, int accent) {
            super(x, y, width, height, message, onPress, f_252438_);
            this.accent = accent;
        }

        @Override
        protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The hover fill appears only while the button is active, so a disabled button never
            // lights up.
            int fill = this.m_198029_() && this.f_93623_ ? 0xF0212C3D : 0xEE111722;
            drawPanel(guiGraphics, this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), fill, this.f_93623_ ? COLOR_BORDER : 0xFF1A2230);
            // A one-pixel accent bar two pixels above the bottom edge, switched to a dull grey
            // while inactive.
            guiGraphics.m_280509_(this.m_252754_() + 2, this.m_252907_() + this.m_93694_() - 3, this.m_252754_() + this.m_5711_() - 2, this.m_252907_() + this.m_93694_() - 2, this.f_93623_ ? accent : 0xFF2D3642);
            // The label is centred horizontally and drawn six pixels below the top, greyed while
            // inactive.
            guiGraphics.m_280653_(StageLedScreenScreen.this.f_96547_, this.m_6035_(), this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 6, this.f_93623_ ? 0xFFFFFFFF : 0xFF677384);
        }
    }

    private class LedSlider extends AbstractSliderButton {
        private final SliderKind kind;

        LedSlider(int x, int y, int width, int height, SliderKind kind) {
            super(x, y, width, height, Component.m_237119_(), 0.0D);
            this.kind = kind;
            syncValue();
        }

        void syncValue() {
            // Slider positions run from 0 to 1. Speed and brightness divide by 100, and text scale
            // maps 50 to 2000 onto that range, e.g. 1025 gives (1025 - 50) / 1950 = 0.5.
            this.f_93577_ = switch (kind) {
                case SPEED -> speedPercent / 100.0D;
                case BRIGHTNESS -> brightnessPercent / 100.0D;
                case TEXT_SCALE -> (textScalePercent - 50) / 1950.0D;
            };
            // Refreshes the label so it matches the value just loaded.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            switch (kind) {
                case SPEED -> m_93666_(Component.m_237110_("gui.stagebox.led_speed", speedPercent));
                case BRIGHTNESS -> m_93666_(Component.m_237110_("gui.stagebox.led_brightness", brightnessPercent));
                case TEXT_SCALE -> m_93666_(Component.m_237110_("gui.stagebox.led_text_scale", textScalePercent));
            }
        }

        @Override
        protected void m_5697_() {
            // Reverses syncValue and clamps the result: position 0.374 gives speed round(37.4) =
            // 37, and position 0.5 gives text scale 50 + 975 = 1025.
            switch (kind) {
                case SPEED -> speedPercent = StageLedScreenBlockEntity.clampSpeed((int) Math.round(f_93577_ * 100.0D));
                case BRIGHTNESS -> brightnessPercent = StageLedScreenBlockEntity.clampBrightness((int) Math.round(f_93577_ * 100.0D));
                case TEXT_SCALE -> textScalePercent = StageLedScreenBlockEntity.clampTextScale(50 + (int) Math.round(Mth.m_14008_(f_93577_, 0.0D, 1.0D) * 1950.0D));
            }
            // Rebuilds the label right after the field changes so the displayed number follows the
            // drag.
            m_5695_();
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (kind) {
                case SPEED -> COLOR_CYAN;
                case BRIGHTNESS -> COLOR_GREEN;
                case TEXT_SCALE -> COLOR_PINK;
            };
            int x = this.m_252754_();
            int y = this.m_252907_();
            drawPanel(guiGraphics, x, y, this.m_5711_(), this.m_93694_(), 0xEE111722, COLOR_BORDER);
            // The track is inset six pixels on each side and sits six pixels above the bottom
            // edge.
            int trackX = x + 6;
            int trackY = y + this.m_93694_() - 6;
            int trackWidth = this.m_5711_() - 12;
            guiGraphics.m_280509_(trackX, trackY, trackX + trackWidth, trackY + 3, 0xFF253246);
            // Example: a slider 288 wide has a 276-pixel track, so position 0.5 fills 138 pixels;
            // the knob spans from two pixels left of that point to three pixels right of it.
            int filled = (int) Math.round(trackWidth * Mth.m_14008_(f_93577_, 0.0D, 1.0D));
            guiGraphics.m_280509_(trackX, trackY, trackX + filled, trackY + 3, accent);
            int knobX = trackX + filled;
            guiGraphics.m_280509_(knobX - 2, trackY - 2, knobX + 3, trackY + 5, 0xFFFFFFFF);
            // The label is drawn centred four pixels below the top, above the track.
            guiGraphics.m_280653_(StageLedScreenScreen.this.f_96547_, this.m_6035_(), x + this.m_5711_() / 2, y + 4, 0xFFFFFFFF);
        }
    }
}

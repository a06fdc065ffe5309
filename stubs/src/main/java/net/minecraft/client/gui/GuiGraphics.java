// Stand-in for Minecraft: GuiGraphics, draws a screen's fills and text; here it keeps each one, at its screen position and colour, for a run or test to read.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class GuiGraphics {
    private final Font font;
    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final Deque<int[]> poses = new ArrayDeque<>();
    private int offsetX;
    private int offsetY;

    public GuiGraphics(Font font) {
        this.font = font;
    }

    public GuiGraphics() {
        this(new Font());
    }

    /** A filled rectangle from (x1,y1) to (x2,y2), exclusive, in screen pixels; color is ARGB as given. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** A piece of text whose left edge and top are at (x,y) in screen pixels; color is ARGB, opaque when drawn without alpha. */
    public record Text(String text, int x, int y, int color, boolean shadow) {
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2) + offsetX, Math.min(y1, y2) + offsetY,
                Math.max(x1, x2) + offsetX, Math.max(y1, y2) + offsetY, color));
    }

    /** drawString */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        texts.add(new Text(text, x + offsetX, y + offsetY, (color & 0xFC000000) == 0 ? color | 0xFF000000 : color, shadow));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawWordWrap */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        int lineY = y;
        for (String line : wrap(font, text.getString(), width)) {
            m_280056_(font, line, x, lineY, color, false);
            lineY += 9;
        }
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String string = text.getString();
        m_280056_(font, string, centerX - font.m_92895_(string) / 2, y, color, true);
    }

    // Breaks at spaces so no line is wider than width; a word wider than width is broken between characters.
    private static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (font.m_92895_(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                line = word;
                while (font.m_92895_(line) > width && line.length() > 1) {
                    String head = font.m_92834_(line, width);
                    if (head.isEmpty()) {
                        head = line.substring(0, 1);
                    }
                    lines.add(head);
                    line = line.substring(head.length());
                }
            }
            lines.add(line);
        }
        return lines;
    }

    public void pushPose() {
        poses.push(new int[] {offsetX, offsetY});
    }

    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
    }

    public void popPose() {
        int[] pose = poses.pop();
        offsetX = pose[0];
        offsetY = pose[1];
    }

    public Font getFont() {
        return font;
    }

    public List<Fill> getFills() {
        return fills;
    }

    public List<Text> getTexts() {
        return texts;
    }
}

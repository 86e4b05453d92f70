// Stand-in for Minecraft's GuiGraphics: draws rectangles and text into an image (headless AWT) and notes the texts drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private static final int[] COLOURS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    /** Every text drawn, in order: what a reader of the screen would see. */
    private final List<String> drawnText = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> drawnText() {
        return drawnText;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Drawing happens at once here, so there is nothing to flush. */
    public void flush() {
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2) with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int colour) {
        graphics.setColor(new Color(colour, true));
        graphics.fillRect(Math.min(x1, x2) + pose.offsetX(), Math.min(y1, y2) + pose.offsetY(),
                Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text, honouring section-sign colour codes; a colour without alpha is drawn opaque. Returns the end x. */
    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        drawnText.add(text);
        int base = (colour & 0xFF000000) == 0 ? colour | 0xFF000000 : colour;
        Color current = new Color(base, true);
        int cursor = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                int code = Character.digit(text.charAt(++i), 16);
                current = code >= 0 ? new Color(0xFF000000 | COLOURS[code], true) : new Color(base, true);
                continue;
            }
            graphics.setColor(current);
            graphics.drawString(String.valueOf(c), cursor + pose.offsetX(), y + 8 + pose.offsetY());
            cursor += Font.CHAR_WIDTH;
        }
        return cursor;
    }
}

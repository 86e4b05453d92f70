// Stand-in for Minecraft's Font: a fixed-width font; section-sign formatting codes take no room.
package net.minecraft.client.gui;

public class Font {
    /** Width of every character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return visibleLength(text) * CHAR_WIDTH;
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int room = Math.max(0, maxWidth / CHAR_WIDTH);
        int shown = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (++shown > room) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    private static int visibleLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                length++;
            }
        }
        return length;
    }
}

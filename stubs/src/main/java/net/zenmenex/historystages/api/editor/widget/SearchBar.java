// Stand-in for the stages mod's SearchBar: the one-line text field on top of a searchable list.
package net.zenmenex.historystages.api.editor.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class SearchBar {
    public static final int HEIGHT = 14;

    private final String hint;
    private final Runnable onChange;
    private String text = "";
    private boolean focused;
    private boolean escapeReleasesFocus;

    /** {@code onChange} runs after every change of the text. */
    public SearchBar(String hint, Runnable onChange) {
        this.hint = hint;
        this.onChange = onChange;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        onChange.run();
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Escape then only leaves the field instead of closing what holds it. */
    public void setEscapeReleasesFocus(boolean releases) {
        escapeReleasesFocus = releases;
    }

    public boolean escapeReleasesFocus() {
        return escapeReleasesFocus;
    }

    /** Appends a printable character while focused. */
    public boolean charTyped(char c) {
        if (!focused || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        setText(text + c);
        return true;
    }

    /** Deletes the last character while focused. */
    public boolean backspace() {
        if (!focused) {
            return false;
        }
        if (!text.isEmpty()) {
            setText(text.substring(0, text.length() - 1));
        }
        return true;
    }

    public void render(GuiGraphics g, Font font, int x, int y, int width) {
        g.fill(x, y, x + width, y + HEIGHT, focused ? 0xFFFFFFFF : 0xFF808080);
        g.fill(x + 1, y + 1, x + width - 1, y + HEIGHT - 1, 0xFF000000);
        int room = width - 8;
        if (text.isEmpty() && !focused) {
            g.drawString(font, font.plainSubstrByWidth(hint, room), x + 4, y + 3, 0xFF707070, false);
            return;
        }
        String shown = focused ? text + "_" : text;
        // Long text shows its end, where the typing happens.
        int start = 0;
        while (font.width(shown.substring(start)) > room) {
            start++;
        }
        g.drawString(font, shown.substring(start), x + 4, y + 3, 0xFFE0E0E0, false);
    }
}

// Stand-in for the stages mod's TabRenderContext: what a tab gets to draw its rows, and where it leaves a tooltip.
package net.zenmenex.historystages.api.editor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;

/** The content area is x, y, width, height on screen; rows start at y - scrollY. */
public final class TabRenderContext {
    private final GuiGraphics graphics;
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int scrollY;
    private final int mouseX;
    private final int mouseY;
    private @Nullable String tooltipId;
    private @Nullable String tooltipText;

    public TabRenderContext(GuiGraphics graphics, Font font, int x, int y, int width, int height, int scrollY,
                            int mouseX, int mouseY) {
        this.graphics = graphics;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scrollY = scrollY;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public GuiGraphics graphics() {
        return graphics;
    }

    public Font font() {
        return font;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int scrollY() {
        return scrollY;
    }

    public int mouseX() {
        return mouseX;
    }

    public int mouseY() {
        return mouseY;
    }

    /** Asks the host to show this text by the mouse after the rows are drawn; the last call wins. */
    public void tooltip(String id, String text) {
        tooltipId = id;
        tooltipText = text;
    }

    public @Nullable String tooltipId() {
        return tooltipId;
    }

    public @Nullable String tooltipText() {
        return tooltipText;
    }
}

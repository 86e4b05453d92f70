// Stand-in for the stages mod's EditorRowList: the rows of a stage editor tab, each with a remove mark at its right end.
package net.zenmenex.historystages.api.editor.widget;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.zenmenex.historystages.api.editor.TabInputContext;
import net.zenmenex.historystages.api.editor.TabRenderContext;

/** Rows of ROW_HEIGHT from the top of the content area; only rows wholly inside it are drawn and hit. */
public final class EditorRowList {
    public static final int ROW_HEIGHT = 16;
    /** Width of the remove mark's column at the right end of a row. */
    public static final int REMOVE_WIDTH = 12;
    private static final String REMOVE = "\u00d7";

    /** Pixels the rows still slide in from the left; halves every frame. */
    private int slide;

    public EditorRowList() {
    }

    /** What a tab fills in for each row while it is drawn. */
    public static final class Row {
        private final boolean hovered;
        private String text = "";

        private Row(boolean hovered) {
            this.hovered = hovered;
        }

        /** The row's text; section-sign colour codes apply. */
        public void text(String text) {
            this.text = text;
        }

        public boolean isHovered() {
            return hovered;
        }
    }

    public void resetSlideIn() {
        slide = 8;
    }

    public int heightForRows(int count) {
        return count * ROW_HEIGHT;
    }

    /** The row under the mouse, or -1. */
    public int rowAt(TabInputContext ctx, int count) {
        return rowAt(ctx.mouseX(), ctx.mouseY(), ctx.x(), ctx.y(), ctx.width(), ctx.height(), ctx.scrollY(), count);
    }

    /** A click on a row's remove mark removes that row through the context. */
    public boolean mouseClicked(TabInputContext ctx) {
        int row = rowAt(ctx, ctx.rowCount());
        if (row < 0 || ctx.mouseX() < ctx.x() + ctx.width() - REMOVE_WIDTH) {
            return false;
        }
        ctx.removeRow(row);
        return true;
    }

    public void render(TabRenderContext ctx, int count, BiConsumer<Row, Integer> content) {
        GuiGraphics g = ctx.graphics();
        Font font = ctx.font();
        int offset = slide;
        slide /= 2;
        int hovered = rowAt(ctx.mouseX(), ctx.mouseY(), ctx.x(), ctx.y(), ctx.width(), ctx.height(), ctx.scrollY(), count);
        int right = ctx.x() + ctx.width();
        for (int i = 0; i < count; i++) {
            int top = ctx.y() + i * ROW_HEIGHT - ctx.scrollY();
            if (top < ctx.y() || top + ROW_HEIGHT > ctx.y() + ctx.height()) {
                continue;
            }
            Row row = new Row(i == hovered);
            content.accept(row, i);
            g.fill(ctx.x(), top, right, top + ROW_HEIGHT - 1, row.hovered ? 0x40FFFFFF : 0x20FFFFFF);
            int textX = ctx.x() + 4 + offset;
            String text = font.plainSubstrByWidth(row.text, right - REMOVE_WIDTH - 4 - textX);
            g.drawString(font, text, textX, top + 4, 0xFFFFFFFF, false);
            boolean onMark = row.hovered && ctx.mouseX() >= right - REMOVE_WIDTH;
            g.drawString(font, REMOVE, right - REMOVE_WIDTH + 3, top + 4, onMark ? 0xFFFF5555 : 0xFFA0A0A0, false);
        }
    }

    private static int rowAt(double mouseX, double mouseY, int x, int y, int width, int height, int scrollY, int count) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) {
            return -1;
        }
        int row = (int) Math.floor((mouseY - y + scrollY) / ROW_HEIGHT);
        int top = y + row * ROW_HEIGHT - scrollY;
        return row < count && top >= y && top + ROW_HEIGHT <= y + height ? row : -1;
    }
}

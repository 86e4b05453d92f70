// Stand-in for the stages mod's TabInputContext: a mouse event over a tab's content area, and how to remove a row.
package net.zenmenex.historystages.api.editor;

import java.util.function.IntConsumer;

/**
 * The content area is x, y, width, height on screen; rows start at y - scrollY. rowCount is how many rows the
 * tab shows; remover removes one (the host calls the tab's removeAt, then its onChanged).
 */
public record TabInputContext(double mouseX, double mouseY, int x, int y, int width, int height, int scrollY,
                              int rowCount, IntConsumer remover) {
    public void removeRow(int index) {
        remover.accept(index);
    }
}

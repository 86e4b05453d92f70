// Stand-in for the stages mod's Checkbox: draws a 10x10 tick box (on, partly on, off) for list rows.
package net.zenmenex.historystages.api.editor.widget;

import net.minecraft.client.gui.GuiGraphics;

public final class Checkbox {
    public static final int SIZE = 10;

    public enum Mark { ON, PARTIAL, OFF }

    /** Kept per row across frames: a changed mark makes the box flash for a few frames. */
    public static final class State {
        private Mark last;
        private int flash;

        public State() {
        }

        public void update(Mark mark) {
            if (last != null && last != mark) {
                flash = 6;
            }
            last = mark;
        }
    }

    private Checkbox() {
    }

    /** A covered box (decided by something above it) is drawn grey. */
    public static void draw(GuiGraphics g, int x, int y, Mark mark, State state, boolean covered) {
        int edge = covered ? 0xFF606060 : state.flash > 0 ? 0xFFFFFFFF : 0xFFA0A0A0;
        if (state.flash > 0) {
            state.flash--;
        }
        g.fill(x, y, x + SIZE, y + SIZE, edge);
        g.fill(x + 1, y + 1, x + SIZE - 1, y + SIZE - 1, 0xFF202020);
        int ink = covered ? 0xFF808080 : 0xFF55FF55;
        if (mark == Mark.PARTIAL) {
            g.fill(x + 2, y + 4, x + 8, y + 6, ink);
        } else if (mark == Mark.ON) {
            // A tick of 2x2 dots: a short stroke down, a long one up.
            int[][] dots = {{2, 4}, {3, 5}, {4, 6}, {5, 5}, {6, 4}, {7, 3}, {7, 2}};
            for (int[] d : dots) {
                g.fill(x + d[0], y + d[1], x + d[0] + 2, y + d[1] + 2, ink);
            }
        }
    }
}

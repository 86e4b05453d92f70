// Stand-in for the stages mod's AbstractSearchableList: a centred panel with a search bar, filtered rows and footer buttons.
package net.zenmenex.historystages.api.editor.widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Layout, top to bottom: PAD, the search bar, PAD, VISIBLE_ROWS rows of ROW_HEIGHT, PAD, and when there are
 * footer buttons a row of them (FOOTER_HEIGHT) and PAD. The panel is getPanelWidth() wide, centred on the
 * point given to show() and kept inside the parent's width.
 */
public abstract class AbstractSearchableList<T> implements PickerOverlay {
    public static final int PAD = 4;
    public static final int ROW_HEIGHT = 14;
    public static final int VISIBLE_ROWS = 12;
    public static final int FOOTER_HEIGHT = 14;
    /** Rows moved by one notch of the wheel. */
    public static final int SCROLL_STEP = 3;

    /** A button in the panel's bottom row. */
    public record FooterButton(String label, Runnable action) {
    }

    protected final SearchBar searchBar;
    protected final List<T> filteredEntries = new ArrayList<>();
    private final Consumer<String> onSelect;
    private final @Nullable Runnable onClose;
    private final Set<String> selected = new HashSet<>();
    private List<T> entries = List.of();
    private boolean visible;
    private boolean multiSelect;
    private boolean configured;
    private boolean dragging;
    private int scroll;
    private int centerX;
    private int centerY;
    private int parentWidth;
    private int frame;
    private int marqueeRow = -1;
    private int marqueeStart;

    /** {@code onSelect} gets the selection value of each clicked row; {@code onClose} runs whenever the panel hides. */
    protected AbstractSearchableList(String searchHint, Consumer<String> onSelect, @Nullable Runnable onClose) {
        this.onSelect = onSelect;
        this.onClose = onClose;
        this.searchBar = new SearchBar(searchHint, () -> refilter(true));
    }

    // ---- hooks ----

    /** Called once, before the panel is first shown. */
    protected void configureFilters(SearchBar bar) {
    }

    protected int getPanelWidth() {
        return 200;
    }

    protected abstract List<T> loadEntries();

    /** The text the default filter and selection use. */
    protected abstract String getIdForFilter(T entry);

    protected boolean matchesQuery(T entry, String lowerCaseQuery) {
        return getIdForFilter(entry).toLowerCase(Locale.ROOT).contains(lowerCaseQuery);
    }

    /** Runs after every filtering with the filtered rows; may change them in place. */
    protected void afterFilter(List<T> filtered) {
    }

    protected boolean isHeaderRow(int index) {
        return false;
    }

    protected void renderHeaderRow(GuiGraphics g, Font font, T entry, int x, int y, int w, int h) {
        drawRowText(g, font, getIdForFilter(entry), x, y, w, false);
    }

    protected abstract void renderRow(GuiGraphics g, Font font, T entry, int x, int y, int w, int h,
                                      boolean hovered, int rowIndex);

    /** A row whose value is selected (multi-select); by default the normal row on a green tint. */
    protected void renderSelectedRow(GuiGraphics g, Font font, String value, T entry, int x, int y, int w, int h,
                                     boolean hovered, int rowIndex) {
        g.fill(x, y, x + w, y + h, 0x3055FF55);
        renderRow(g, font, entry, x, y, w, h, hovered, rowIndex);
    }

    protected String selectionValueOf(T entry) {
        return getIdForFilter(entry);
    }

    /** True when the click was used here (say on a caret) and must not select the row. */
    protected boolean onRowClicked(T entry, int index, double mouseX, int rowX) {
        return false;
    }

    protected List<FooterButton> footerButtons() {
        return List.of();
    }

    // ---- state ----

    /** Shows the panel centred on the point: entries loaded, filtered, search focused. */
    public void show(int centerX, int centerY, int parentWidth) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.parentWidth = parentWidth;
        if (!configured) {
            configured = true;
            configureFilters(searchBar);
        }
        visible = true;
        selected.clear();
        entries = new ArrayList<>(loadEntries());
        refilter(true);
        searchBar.setFocused(true);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void hide() {
        visible = false;
        dragging = false;
        searchBar.setFocused(false);
        if (onClose != null) {
            onClose.run();
        }
    }

    public void setFilter(String text) {
        searchBar.setText(text);
    }

    /** In multi-select mode a click toggles the row's value and the panel stays open. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    protected void reloadEntriesKeepingScroll() {
        entries = new ArrayList<>(loadEntries());
        refilter(false);
    }

    private void refilter(boolean toTop) {
        String query = searchBar.getText().toLowerCase(Locale.ROOT);
        filteredEntries.clear();
        for (T entry : entries) {
            if (query.isEmpty() || matchesQuery(entry, query)) {
                filteredEntries.add(entry);
            }
        }
        afterFilter(filteredEntries);
        scroll = toTop ? 0 : Math.min(scroll, maxScroll());
    }

    private int maxScroll() {
        return Math.max(0, filteredEntries.size() - VISIBLE_ROWS);
    }

    // ---- layout ----

    private int panelHeight(boolean footer) {
        return PAD + SearchBar.HEIGHT + PAD + VISIBLE_ROWS * ROW_HEIGHT + PAD + (footer ? FOOTER_HEIGHT + PAD : 0);
    }

    private int left() {
        int max = Math.max(0, parentWidth - getPanelWidth());
        return Math.max(0, Math.min(centerX - getPanelWidth() / 2, max));
    }

    private int top(boolean footer) {
        return Math.max(0, centerY - panelHeight(footer) / 2);
    }

    private int rowsTop(boolean footer) {
        return top(footer) + PAD + SearchBar.HEIGHT + PAD;
    }

    private int rowWidth() {
        return getPanelWidth() - 2 * PAD;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // ---- drawing ----

    @Override
    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        frame++;
        List<FooterButton> buttons = footerButtons();
        boolean footer = !buttons.isEmpty();
        int x = left();
        int y = top(footer);
        int w = getPanelWidth();
        g.fill(x - 1, y - 1, x + w + 1, y + panelHeight(footer) + 1, 0xFF808080);
        g.fill(x, y, x + w, y + panelHeight(footer), 0xF0101018);
        searchBar.render(g, font, x + PAD, y + PAD, rowWidth());
        int rowsTop = rowsTop(footer);
        int rowX = x + PAD;
        for (int i = scroll; i < Math.min(filteredEntries.size(), scroll + VISIBLE_ROWS); i++) {
            int rowY = rowsTop + (i - scroll) * ROW_HEIGHT;
            T entry = filteredEntries.get(i);
            boolean hovered = inside(mouseX, mouseY, rowX, rowY, rowWidth(), ROW_HEIGHT);
            if (isHeaderRow(i)) {
                renderHeaderRow(g, font, entry, rowX, rowY, rowWidth(), ROW_HEIGHT);
                continue;
            }
            if (hovered) {
                g.fill(rowX, rowY, rowX + rowWidth(), rowY + ROW_HEIGHT, 0x30FFFFFF);
            }
            String value = selectionValueOf(entry);
            if (selected.contains(value)) {
                renderSelectedRow(g, font, value, entry, rowX, rowY, rowWidth(), ROW_HEIGHT, hovered, i);
            } else {
                renderRow(g, font, entry, rowX, rowY, rowWidth(), ROW_HEIGHT, hovered, i);
            }
        }
        if (maxScroll() > 0) {
            int trackH = VISIBLE_ROWS * ROW_HEIGHT;
            int thumbH = Math.max(8, trackH * VISIBLE_ROWS / filteredEntries.size());
            int thumbY = rowsTop + (trackH - thumbH) * scroll / maxScroll();
            g.fill(x + w - 3, rowsTop, x + w - 1, rowsTop + trackH, 0xFF303030);
            g.fill(x + w - 3, thumbY, x + w - 1, thumbY + thumbH, 0xFFA0A0A0);
        }
        for (int i = 0; i < buttons.size(); i++) {
            int[] b = buttonBox(i, buttons.size(), footer);
            boolean over = inside(mouseX, mouseY, b[0], b[1], b[2], FOOTER_HEIGHT);
            g.fill(b[0], b[1], b[0] + b[2], b[1] + FOOTER_HEIGHT, over ? 0xFF606060 : 0xFF404040);
            String label = font.plainSubstrByWidth(buttons.get(i).label(), b[2] - 4);
            g.drawString(font, label, b[0] + (b[2] - font.width(label)) / 2, b[1] + 3, 0xFFFFFFFF, false);
        }
    }

    /** x, y and width of footer button i of n. */
    private int[] buttonBox(int i, int n, boolean footer) {
        int w = (rowWidth() - (n - 1) * PAD) / n;
        int y = rowsTop(footer) + VISIBLE_ROWS * ROW_HEIGHT + PAD;
        return new int[] {left() + PAD + i * (w + PAD), y, w};
    }

    /** Row text at x + 3, cut to the width; brighter when hovered. */
    protected void drawRowText(GuiGraphics g, Font font, String text, int x, int y, int w, boolean hovered) {
        g.drawString(font, font.plainSubstrByWidth(text, w - 6), x + 3, y + 4, hovered ? 0xFFFFFFFF : 0xFFE0E0E0, false);
    }

    /** Like drawRowText, but text too long for the row scrolls by while the row is hovered. */
    protected void drawRowMarqueeText(GuiGraphics g, Font font, String text, int x, int y, int w, int h,
                                      boolean hovered, int rowIndex) {
        int room = w - 6;
        String shown = text;
        if (hovered && font.width(text) > room) {
            if (marqueeRow != rowIndex) {
                marqueeRow = rowIndex;
                marqueeStart = frame;
            }
            int maxSkip = 0;
            while (font.width(skip(text, maxSkip)) > room) {
                maxSkip++;
            }
            // One character every two frames, resting five steps at each end.
            int step = (frame - marqueeStart) / 2 % (maxSkip + 10);
            shown = skip(text, Math.max(0, Math.min(step - 5, maxSkip)));
        } else if (hovered || marqueeRow == rowIndex) {
            marqueeRow = -1;
        }
        g.drawString(font, font.plainSubstrByWidth(shown, room), x + 3, y + (h - 8) / 2,
                hovered ? 0xFFFFFFFF : 0xFFE0E0E0, false);
    }

    /** The text without its first n visible characters, keeping the colour code in force. */
    private static String skip(String text, int n) {
        String code = "";
        int i = 0;
        while (n > 0 && i < text.length()) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                code = text.substring(i, i + 2);
                i += 2;
            } else {
                i++;
                n--;
            }
        }
        return code + text.substring(i);
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!visible) {
            return false;
        }
        List<FooterButton> buttons = footerButtons();
        boolean footer = !buttons.isEmpty();
        int x = left();
        if (!inside(mouseX, mouseY, x, top(footer), getPanelWidth(), panelHeight(footer))) {
            return false;
        }
        if (inside(mouseX, mouseY, x + PAD, top(footer) + PAD, rowWidth(), SearchBar.HEIGHT)) {
            searchBar.setFocused(true);
            return true;
        }
        int rowsTop = rowsTop(footer);
        if (maxScroll() > 0 && inside(mouseX, mouseY, x + getPanelWidth() - PAD, rowsTop, PAD, VISIBLE_ROWS * ROW_HEIGHT)) {
            dragging = true;
            scrollToMouse(mouseY);
            return true;
        }
        if (inside(mouseX, mouseY, x + PAD, rowsTop, rowWidth(), VISIBLE_ROWS * ROW_HEIGHT)) {
            int index = scroll + (int) ((mouseY - rowsTop) / ROW_HEIGHT);
            if (index < filteredEntries.size() && !isHeaderRow(index)) {
                clickRow(filteredEntries.get(index), index, mouseX, x + PAD);
            }
            return true;
        }
        for (int i = 0; i < buttons.size(); i++) {
            int[] b = buttonBox(i, buttons.size(), footer);
            if (inside(mouseX, mouseY, b[0], b[1], b[2], FOOTER_HEIGHT)) {
                buttons.get(i).action().run();
                return true;
            }
        }
        return true;
    }

    private void clickRow(T entry, int index, double mouseX, int rowX) {
        if (onRowClicked(entry, index, mouseX, rowX)) {
            return;
        }
        String value = selectionValueOf(entry);
        if (!multiSelect) {
            onSelect.accept(value);
            hide();
        } else {
            // A second click on a selected row takes it back.
            if (!selected.remove(value)) {
                selected.add(value);
            }
            onSelect.accept(value);
        }
    }

    private void scrollToMouse(double mouseY) {
        double part = (mouseY - rowsTop(!footerButtons().isEmpty())) / (VISIBLE_ROWS * ROW_HEIGHT);
        scroll = (int) Math.round(Math.max(0, Math.min(1, part)) * maxScroll());
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY) {
        if (dragging) {
            scrollToMouse(mouseY);
        }
        return dragging;
    }

    @Override
    public void mouseReleased() {
        dragging = false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        boolean footer = !footerButtons().isEmpty();
        if (!visible || !inside(mouseX, mouseY, left(), top(footer), getPanelWidth(), panelHeight(footer))) {
            return false;
        }
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * SCROLL_STEP));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (!visible) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (searchBar.isFocused() && searchBar.escapeReleasesFocus()) {
                searchBar.setFocused(false);
            } else {
                hide();
            }
            return true;
        }
        return keyCode == GLFW.GLFW_KEY_BACKSPACE && searchBar.backspace();
    }

    @Override
    public boolean charTyped(char c) {
        return visible && searchBar.charTyped(c);
    }
}

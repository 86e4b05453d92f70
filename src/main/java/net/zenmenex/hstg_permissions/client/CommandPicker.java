/*
 * Presents the received catalog as an expandable tree inside a searchable multi-select list. Rows
 * come from a PickerTree that is built lazily from ClientCatalog.get() and rebuilt whenever a
 * different catalog object appears. loadEntries records the catalog version, and render compares
 * it on every frame, reloading in place when it has changed. afterFilter discards whatever the
 * base filter kept and substitutes the tree's rows for the query, which also honour the set of
 * expanded entries.
 */
package net.zenmenex.hstg_permissions.client;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.zenmenex.historystages.api.editor.widget.AbstractSearchableList;
import net.zenmenex.historystages.api.editor.widget.SearchBar;
import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.editor.EntryList;
import net.zenmenex.hstg_permissions.editor.PickerRow;
import net.zenmenex.hstg_permissions.editor.PickerTree;
import net.zenmenex.hstg_permissions.editor.TypedPath;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A searchable, multi-select tree of the commands in the received catalog. Rows with children expand and collapse
 * through their caret. While no catalog is available, the list shows a waiting notice and offers the typed text as
 * an entry when it looks like one.
 */
public final class CommandPicker extends AbstractSearchableList<PickerRow> {

    /**
     * Horizontal pixels added per depth level; the caret and label both shift by this amount.
     */
    private static final int INDENT = 10;
    private static final int CARET_W = 10;

    private final EntryList list;
    /**
     * Entry strings of open rows. The set is not cleared when the tree is rebuilt, so rows that
     * keep their entry string stay open.
     */
    private final Set<String> expanded = new HashSet<>();

    /** Catalog version the rows were built from; a mismatch (late answer, reconnect) reloads the rows. */
    private long seenVersion = -1L;

    /** Lazily built from the catalog; rebuilt whenever the catalog changes under us. */
    private PickerTree tree;
    /**
     * Compared by reference in currentTree to detect a new catalog.
     */
    private CommandCatalog treeOf;

    public CommandPicker(EntryList list, Consumer<String> onSelect) {
        super(Component.translatable("editor.hstg_permissions.picker.search").getString(), onSelect,
                null);
        this.list = list;
        setMultiSelect(true);
    }

    @Override
    protected void configureFilters(SearchBar bar) {
    }

    @Override
    protected int getPanelWidth() {
        return 300;
    }

    @Override
    protected List<PickerRow> loadEntries() {
        // The version is read before the rows are built, so a change that lands afterwards still
        // differs and triggers a reload in render.
        seenVersion = ClientCatalog.version();
        var pickerTree = currentTree();
        return pickerTree == null ? waitingRows() : pickerTree.rows(expanded, "");
    }

    @Override
    protected boolean matchesQuery(PickerRow entry, String lowerCaseQuery) {
        return entry.entry().contains(lowerCaseQuery)
                || entry.label().toLowerCase(Locale.ROOT).contains(lowerCaseQuery);
    }

    @Override
    protected void afterFilter(List<PickerRow> filtered) {
        var pickerTree = currentTree();
        var text = searchBar.getText();
        // A null search text becomes "", the same query loadEntries passes to get the full tree.
        var query = text == null ? "" : text;
        filtered.clear();
        if (pickerTree == null) {
            // Without a catalog, a typed query that TypedPath accepts is offered as a row ahead of
            // the waiting notice.
            var normalized = TypedPath.normalizeQuery(query);
            if (TypedPath.looksLikeEntry(normalized)) {
                filtered.add(new PickerRow(PickerRow.Kind.TYPED, normalized, normalized, 0, false,
                        false, null, 0, true, false));
            }
            filtered.addAll(waitingRows());
            return;
        }
        filtered.addAll(pickerTree.rows(expanded, query));
    }

    @Override
    protected boolean isHeaderRow(int index) {
        if (index >= filteredEntries.size()) return false;
        var row = filteredEntries.get(index);
        // INFO rows and context rows are treated as headers and drawn through renderHeaderRow.
        return row.kind() == PickerRow.Kind.INFO || row.context();
    }

    @Override
    protected void renderHeaderRow(GuiGraphics g, Font font, PickerRow entry, int x, int y, int w, int h) {
        if (!entry.context()) {
            drawRowText(g, font, entry.label(), x, y, w, false);
            return;
        }
        // Uses the same offset as renderRow (indent plus caret width), so context text lines up
        // with the tree rows.
        var textX = x + entry.depth() * INDENT + CARET_W;
        var text = font.plainSubstrByWidth(label(entry), w - (textX - x) - 6);
        g.drawString(font, text, textX + 3, y + 4, 0xFF777777, false);
    }

    @Override
    protected void renderSelectedRow(GuiGraphics g, Font font, String value, PickerRow entry, int x, int y, int w,
                                     int h, boolean hovered, int rowIndex) {
        var chip = 12;
        // The text width leaves room for the 12-pixel chip and a further 22 pixels.
        drawRowMarqueeText(g, font, value, x + 4, y, w - 4 - chip - 22, h, hovered, rowIndex);
        list.markFor(entry.entry()).ifPresent(mark ->
                drawChip(g, font, mark, x + w - chip - 2, y + 2, chip, h - 4));
    }

    @Override
    protected String getIdForFilter(PickerRow entry) {
        return entry.entry();
    }

    @Override
    protected String selectionValueOf(PickerRow entry) {
        return entry.entry();
    }

    /**
     * A click left of the caret's right edge on a row with children toggles that row open or closed; any other
     * click is left to the default handling.
     */
    @Override
    protected boolean onRowClicked(PickerRow entry, int index, double mouseX, int rowX) {
        if (!entry.hasChildren()) return false;
        // Example: a row at rowX 100 with depth 2 gives caretRight 100 + 3 + 20 + 10 = 133, so a
        // click at x 120 toggles the row and a click at x 140 goes to the default handling.
        int caretRight = rowX + 3 + entry.depth() * INDENT + CARET_W;
        if (mouseX >= caretRight) return false;
        // remove returns false when the entry was closed, and the entry is then added, so a single
        // call toggles it either way.
        if (!expanded.remove(entry.entry())) expanded.add(entry.entry());
        reloadEntriesKeepingScroll();
        return true;
    }

    @Override
    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        // late answers and reconnects can land while the picker is open: reload the rows in place
        var catalog = ClientCatalog.get();
        // Spellings are refreshed every frame: the catalog's canonical form when a catalog exists,
        // otherwise paths are left unchanged.
        list.setSpellings(catalog == null ? UnaryOperator.identity() : catalog::canonical);
        // The reload happens only while the picker is visible; a hidden picker catches up on its
        // next load.
        if (isVisible() && seenVersion != ClientCatalog.version()) {
            reloadEntriesKeepingScroll();
        }
        super.render(g, font, mouseX, mouseY);
    }

    @Override
    protected void renderRow(GuiGraphics g, Font font, PickerRow row, int x, int y, int w, int h, boolean hovered,
                             int rowIndex) {
        int textX = x + row.depth() * INDENT;
        if (row.hasChildren()) {
            g.drawString(font, row.expanded() ? "\u25be" : "\u25b8", textX + 3, y + 4, 0x888888, false);
        }
        textX += CARET_W;

        var chip = 12;
        drawRowMarqueeText(g, font, label(row), textX, y, w - (textX - x) - chip - 22, h, hovered, rowIndex);

        // MOD rows show their count right-aligned just left of the chip.
        if (row.kind() == PickerRow.Kind.MOD) {
            var count = String.valueOf(row.count());
            g.drawString(font, count, x + w - chip - 6 - font.width(count), y + 4, 0x777777, false);
        }
        list.markFor(row.entry()).ifPresent(mark -> drawChip(g, font, mark, x + w - chip - 2, y + 2, chip, h - 4));
    }

    private String label(PickerRow row) {
        return switch (row.kind()) {
            case ALL -> "\u00A76\u2605\u00A7r " + Component.translatable("editor.hstg_permissions.picker.all").getString();
            case TYPED -> Component.translatable("editor.hstg_permissions.picker.typed", row.entry()).getString()
                    + (row.found() ? ""
                    : " \u00A7e(" + Component.translatable("editor.hstg_permissions.picker.not_found").getString() + ")");
            case VALUE -> "\u00A7o" + row.label();
            // Alias rows show their own name followed by an arrow and the name they point to.
            case COMMAND -> row.aliasOf() == null ? row.label() : row.label() + " \u00A78\u2192 " + row.aliasOf();
            default -> row.label();
        };
    }

    /** The state chip: a filled square with a check mark; inherited rules show a grey check over a dotted line. */
    private static void drawChip(GuiGraphics g, Font font, EntryList.Mark mark, int x, int y, int w, int h) {
        String tick = "\u2713";
        int tickX = x + (w - font.width(tick)) / 2;
        int tickY = y + (h - 8) / 2;
        if (mark == EntryList.Mark.INHERITED) {
            // Filling every other pixel along the bottom edge draws the dotted line for inherited
            // marks.
            for (int dx = 0; dx < w; dx += 2) {
                g.fill(x + dx, y + h - 1, x + dx + 1, y + h, 0xFF888888);
            }
            g.drawString(font, tick, tickX, tickY, 0xFF888888, false);
            return;
        }
        // Marks that are not inherited get a dark filled square with a yellow bottom edge and a
        // yellow tick.
        g.fill(x, y, x + w, y + h, 0xFF2A2A2A);
        g.fill(x, y + h - 1, x + w, y + h, 0xFFFFCC00);
        g.drawString(font, tick, tickX, tickY, 0xFFFFCC00, false);
    }

    private PickerTree currentTree() {
        var catalog = ClientCatalog.get();
        if (catalog == null) return null;
        // A new object from ClientCatalog.received causes a rebuild; passing the same object again
        // reuses the existing tree.
        if (catalog != treeOf) {
            tree = new PickerTree(catalog);
            treeOf = catalog;
        }
        return tree;
    }

    private static List<PickerRow> waitingRows() {
        // Every state except UNAVAILABLE shows the single loading notice; UNAVAILABLE shows the
        // notice plus a hint row.
        if (ClientCatalog.state() != ClientCatalog.State.UNAVAILABLE) {
            return List.of(PickerRow.info(Component.translatable("editor.hstg_permissions.picker.loading").getString()));
        }
        return List.of(
                PickerRow.info(Component.translatable("editor.hstg_permissions.picker.unavailable").getString()),
                PickerRow.info(Component.translatable("editor.hstg_permissions.picker.unavailable.hint").getString()));
    }
}

package net.zenmenex.hstg_permissions.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.zenmenex.historystages.api.editor.widget.AbstractSearchableList;
import net.zenmenex.historystages.api.editor.widget.Checkbox;
import net.zenmenex.historystages.api.editor.widget.SearchBar;
import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.editor.PickerRow;
import net.zenmenex.hstg_permissions.editor.PickerTree;
import net.zenmenex.hstg_permissions.editor.ProtectedSelection;
import net.zenmenex.hstg_permissions.editor.TypedPath;
import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Browser for the protected-command list: the catalog tree grouped by mod, with checkbox
 * selection. Protected entries the catalog cannot find, or all of them while no catalog is
 * loaded, are listed as loose rows so they stay editable.
 */
public final class ProtectedListPicker extends AbstractSearchableList<PickerRow> {

    private static final int INDENT = 10;
    private static final int CARET_W = 10;

    private final ProtectedSelection selection;
    private final Runnable onDone;

    private final Set<String> expanded = new HashSet<>();
    private final Map<String, Checkbox.State> checks = new HashMap<>();
    /** Protected entries the catalog cannot map, listed verbatim so they stay editable. */
    private final Set<String> loose = new LinkedHashSet<>();
    /**
     * The catalog version the rows were built for. render() reloads the rows whenever
     * ClientCatalog.version() differs.
     */
    private long seenVersion = -1L;

    private PickerTree tree;
    private CommandCatalog treeOf;
    private Map<String, List<List<String>>> rootsByMod = Map.of();
    private Set<List<String>> nodePaths = Set.of();

    public ProtectedListPicker(ProtectedSelection selection, Runnable onDone) {
        // The base list's selection callback is never reached: onRowClicked handles every click.
        super(Component.translatable("config.hstg_permissions.protected.search").getString(),
                value -> { /* clicks are handled in onRowClicked */ }, null);
        this.selection = selection;
        this.onDone = onDone;
        searchBar.setEscapeReleasesFocus(true);
    }

    @Override
    protected List<AbstractSearchableList.FooterButton> footerButtons() {
        return List.of(
                new AbstractSearchableList.FooterButton(
                        Component.translatable("config.hstg_permissions.protected.default").getString(),
                        () -> {
                            selection.reset();
                            reloadEntriesKeepingScroll();
                        }),
                new AbstractSearchableList.FooterButton(
                        Component.translatable("config.hstg_permissions.protected.done").getString(),
                        onDone));
    }

    @Override
    protected void configureFilters(SearchBar bar) {
        // No extra filters: the search text alone narrows the tree.
    }

    @Override
    protected int getPanelWidth() {
        return 300;
    }

    @Override
    protected List<PickerRow> loadEntries() {
        // The rows come only from afterFilter, so this returns nothing. Recording the version here
        // marks every reload as up to date with the catalog.
        seenVersion = ClientCatalog.version();
        return List.of();
    }

    @Override
    protected boolean matchesQuery(PickerRow entry, String lowerCaseQuery) {
        return entry.entry().contains(lowerCaseQuery)
                || entry.label().toLowerCase(Locale.ROOT).contains(lowerCaseQuery);
    }

    @Override
    protected void afterFilter(List<PickerRow> filtered) {
        // Drops whatever the base filter produced, so the tree and loose rows below are the only
        // content.
        filtered.clear();
        // A null search text is treated as an empty query.
        String raw = searchBar.getText() == null ? "" : searchBar.getText();
        String query = TypedPath.normalizeQuery(raw);
        CommandCatalog catalog = ClientCatalog.get();
        if (catalog == null) {
            String info = ClientCatalog.state() == ClientCatalog.State.UNAVAILABLE
                    ? "editor.hstg_permissions.picker.unavailable"
                    : "editor.hstg_permissions.picker.loading";
            filtered.add(PickerRow.info(Component.translatable(info).getString()));
            // Without a catalog every protected entry is listed as a loose row.
            loose.addAll(selection.entries());
            // With no catalog every loose row is shown and counted as found, so none gets the
            // warning mark.
            addLoose(filtered, query, entry -> true, entry -> true);
            return;
        }
        // Only mod, command and value rows are taken from the tree.
        for (PickerRow row : currentTree(catalog).rows(expanded, raw)) {
            if (row.kind() == PickerRow.Kind.MOD
                    || row.kind() == PickerRow.Kind.COMMAND
                    || row.kind() == PickerRow.Kind.VALUE) {
                filtered.add(row);
            }
        }
        // An entry counts as existing when the catalog matches it as a PATH pattern.
        Predicate<List<String>> exists = path -> catalog.exists(new EntryPattern(EntryPattern.Kind.PATH, null, path));
        // Protected entries without a catalog node stay listed; those whose path no longer exists
        // render flagged as not found.
        loose.addAll(selection.missing(nodePaths::contains));
        // Entries that have a catalog node already appear in the tree, so only node-less ones are
        // added here. The second predicate decides whether a row gets the not-found warning.
        addLoose(filtered, query, entry -> !nodePaths.contains(pathOf(entry)), entry -> exists.test(pathOf(entry)));
    }

    /** Appends the loose entries matching the query as selectable rows; an "@" query lists none. */
    private void addLoose(List<PickerRow> out, String query, Predicate<String> show, Predicate<String> known) {
        if (query.startsWith("@")) {
            return;
        }
        for (String entry : loose) {
            // The filter is a plain substring test of the normalized query against the stored
            // entry.
            if (show.test(entry) && entry.contains(query)) {
                // A loose row uses the entry as both id and label, at depth 0 and with no
                // children.
                out.add(new PickerRow(PickerRow.Kind.TYPED, entry, entry, 0, false, false, null, 0,
                        known.test(entry), false));
            }
        }
    }

    @Override
    protected boolean isHeaderRow(int index) {
        // The index can run past the filtered rows, so it is bounds-checked before the lookup.
        return index < filteredEntries.size() && filteredEntries.get(index).kind() == PickerRow.Kind.INFO;
    }

    @Override
    protected void renderHeaderRow(GuiGraphics g, Font font, PickerRow entry, int x, int y, int w, int h) {
        drawRowText(g, font, entry.label(), x, y, w, false);
    }

    @Override
    protected String getIdForFilter(PickerRow entry) {
        return entry.entry();
    }

    @Override
    protected String selectionValueOf(PickerRow entry) {
        return entry.entry();
    }

    private PickerTree currentTree(CommandCatalog catalog) {
        // Compared by identity: only a new catalog snapshot rebuilds the tree and the derived
        // maps. The expanded set is kept either way.
        if (catalog != treeOf) {
            tree = new PickerTree(catalog);
            treeOf = catalog;
            // Live catalog analysis, recomputed only when the snapshot changes: mod -> root paths
            // (the mod row labels) and the full node-path set (membership for loose detection).
            Map<String, List<List<String>>> roots = new HashMap<>();
            Set<List<String>> paths = new HashSet<>();
            for (CommandCatalog.Node node : catalog.nodes()) {
                paths.add(node.path());
                // Single-segment paths are roots and are grouped under the mod that owns them.
                if (node.path().size() == 1) {
                    roots.computeIfAbsent(catalog.modOfRoot(node.path().get(0)), mod -> new ArrayList<>())
                            .add(node.path());
                }
            }
            rootsByMod = roots;
            nodePaths = paths;
        }
        return tree;
    }

    private static List<String> pathOf(String entry) {
        // The dot is escaped because split() takes a regex. "a.b.c" becomes [a, b, c].
        return List.of(entry.split("\\."));
    }

    private static List<String> pathOf(PickerRow row) {
        if (row.kind() == PickerRow.Kind.TYPED) {
            return pathOf(row.entry());
        }
        // Tree row ids start with a prefix segment that is not part of the path.
        return pathOf(row.entry().substring(row.entry().indexOf('.') + 1));
    }

    private static String keyOf(PickerRow row) {
        // The "loose:" prefix keeps a loose row's checkbox state apart from a tree row with the
        // same id.
        return row.kind() == PickerRow.Kind.TYPED ? "loose:" + row.entry() : row.entry();
    }

    /** The root paths listed under a mod row. */
    private List<List<String>> rootsOf(PickerRow modRow) {
        return rootsByMod.getOrDefault(modRow.label(), List.of());
    }

    /** How many protected entries currently belong to a mod. */
    private int protectedIn(String mod) {
        // Counts against the catalog the tree was last built from, not ClientCatalog.get(). Before
        // any tree exists the count is 0.
        CommandCatalog catalog = treeOf;
        if (catalog == null) {
            return 0;
        }
        int count = 0;
        for (String entry : selection.entries()) {
            // An entry belongs to the mod that owns its first segment.
            if (catalog.modOfRoot(entry.split("\\.")[0]).equals(mod)) {
                count++;
            }
        }
        return count;
    }

    private Checkbox.Mark markOf(PickerRow row) {
        if (row.kind() == PickerRow.Kind.MOD) {
            return switch (selection.modState(rootsOf(row))) {
                case ALL -> Checkbox.Mark.ON;
                case SOME -> Checkbox.Mark.PARTIAL;
                case NONE -> Checkbox.Mark.OFF;
            };
        }
        // COVERED is shown as a checked mark; covered() supplies the separate covered flag.
        return selection.state(pathOf(row)) == ProtectedSelection.State.OFF ? Checkbox.Mark.OFF : Checkbox.Mark.ON;
    }

    private boolean covered(PickerRow row) {
        return row.kind() != PickerRow.Kind.MOD && selection.state(pathOf(row)) == ProtectedSelection.State.COVERED;
    }

    @Override
    protected boolean onRowClicked(PickerRow entry, int index, double mouseX, int rowX) {
        // The caret hit area is 3px padding plus the depth indent plus the caret width. At depth 2
        // that is rowX + 3 + 20 + 10 = rowX + 33.
        int caretRight = rowX + 3 + entry.depth() * INDENT + CARET_W;
        if (entry.hasChildren() && mouseX < caretRight) {
            // remove() returns false when the row was collapsed; only then is it added, so one
            // click toggles.
            if (!expanded.remove(entry.entry())) {
                expanded.add(entry.entry());
            }
        } else if (entry.kind() == PickerRow.Kind.MOD) {
            selection.toggleMod(rootsOf(entry));
        } else {
            selection.toggle(pathOf(entry));
        }
        // Rebuild the rows without losing the scroll position.
        reloadEntriesKeepingScroll();
        return true;
    }

    @Override
    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        CommandCatalog catalog = ClientCatalog.get();
        // Updated on every frame so toggles use the canonical spelling as soon as the catalog
        // arrives.
        selection.setSpellings(catalog == null ? UnaryOperator.identity() : catalog::canonical);
        // The fetch lands while the overlay is open: rebuild the rows once it arrives.
        if (isVisible() && seenVersion != ClientCatalog.version()) {
            reloadEntriesKeepingScroll();
        }
        super.render(g, font, mouseX, mouseY);
    }

    @Override
    protected void renderRow(GuiGraphics g, Font font, PickerRow row, int x, int y, int w, int h,
                             boolean hovered, int rowIndex) {
        int textX = x + row.depth() * INDENT;
        if (row.hasChildren()) {
            g.drawString(font, row.expanded() ? "▾" : "▸", textX + 3, y + 4, 0x888888, false);
        }
        textX += CARET_W;
        // The checkbox sits in a fixed column at the right edge.
        int boxX = x + w - 10 - 4;
        int textRight = boxX - 6;
        if (row.kind() == PickerRow.Kind.MOD) {
            // Mod rows show how many protected entries belong to them.
            String count = String.valueOf(protectedIn(row.label()));
            // Reserves the count's width plus a 4px gap so the label cannot run under it.
            textRight -= font.width(count) + 4;
            g.drawString(font, count, boxX - 6 - font.width(count), y + 4, 0x777777, false);
        }
        drawRowMarqueeText(g, font, label(row), textX, y, textRight - textX, h, hovered, rowIndex);
        // Kept per row key across frames, so update() sees each change of mark.
        Checkbox.State state = checks.computeIfAbsent(keyOf(row), key -> new Checkbox.State());
        Checkbox.Mark mark = markOf(row);
        state.update(mark);
        Checkbox.draw(g, boxX, y + (h - 10) / 2, mark, state, covered(row));
    }

    private static String label(PickerRow row) {
        return switch (row.kind()) {
            // § codes are Minecraft formatting: §o italic, §8 dark gray, §e yellow.
            case VALUE -> "§o" + row.label();
            case COMMAND -> row.aliasOf() == null
                    ? row.label()
                    : row.label() + " §8→ " + row.aliasOf();
            case TYPED -> row.found()
                    ? row.entry()
                    : "§e⚠ " + row.entry();
            default -> row.label();
        };
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // Enter with a non-empty search only leaves the search box.
        if (isVisible() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && searchBar.isFocused() && searchBar.getText() != null && !searchBar.getText().isEmpty()) {
            searchBar.setFocused(false);
            return true;
        }
        return super.keyPressed(keyCode);
    }
}

/*
 * Implements the Commands category tab. load reads the stage's entries through CommandsCategory
 * into an EntryList, and store writes list.toEntries() back. renderContent draws one row per
 * entry, styled by an EntryStatus checked against the current ClientCatalog, and adds a tooltip
 * when the row is hovered and has a problem. The CommandPicker overlay is created lazily and, on
 * each pick, adds the command to the list and runs onChanged. Before every frame and every pick,
 * the list receives the catalog's canonical spelling, or identity while no catalog is loaded.
 */
package net.zenmenex.hstg_permissions.client;

import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.zenmenex.historystages.api.editor.CategoryTab;
import net.zenmenex.historystages.api.editor.TabInputContext;
import net.zenmenex.historystages.api.editor.TabRenderContext;
import net.zenmenex.historystages.api.editor.widget.EditorRowList;
import net.zenmenex.historystages.api.editor.widget.PickerOverlay;
import net.zenmenex.historystages.data.StageEntry;
import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.category.CommandsCategory;
import net.zenmenex.hstg_permissions.editor.EntryList;
import net.zenmenex.hstg_permissions.editor.EntryStatus;
import net.zenmenex.hstg_permissions.editor.RowText;
import net.zenmenex.hstg_permissions.rules.EntryProblems;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Commands tab body inside the shared stage editor: the entry list with its catalog-backed
 * checks and the command picker overlay. Created through {@link CommandsEditor}.
 */
public final class CommandsTab implements CategoryTab {

    /**
     * Change callback supplied by the editor; the tab runs it after each pick.
     */
    private final Runnable onChanged;
    private final EntryList list = new EntryList();
    private final EditorRowList rows = new EditorRowList();

    /**
     * Stays null until openPicker or rebuildPicker creates it, so activeOverlay may return null.
     */
    @Nullable
    private CommandPicker picker;

    CommandsTab(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    @Override
    public String categoryId() {
        // Must match the id registered in CommandsEditor.
        return "hstg_permissions:commands";
    }

    @Override
    public String tabLangKey() {
        return CommandsCategory.get().tabLangKey();
    }

    @Override
    public String tooltipLangKey() {
        return CommandsCategory.get().tooltipLangKey();
    }

    @Override
    public boolean availableForIndividualStages() {
        return true;
    }

    @Override
    public List<String> entries() {
        return list.commands();
    }

    @Override
    public void removeAt(int index) {
        list.removeAt(index);
    }

    @Override
    public void load(StageEntry stage) {
        list.load(CommandsCategory.get().read(stage));
    }

    @Override
    public void store(StageEntry stage) {
        CommandsCategory.get().write(stage, list.toEntries());
    }

    @Override
    public void onShown() {
        rows.resetSlideIn();
    }

    @Override
    public int contentHeight(int width) {
        // Height depends only on the entry count; the width argument is ignored.
        return rows.heightForRows(list.size());
    }

    @Override
    public int rowAt(TabInputContext ctx) {
        return rows.rowAt(ctx, list.size());
    }

    @Override
    public boolean renderContent(TabRenderContext ctx) {
        var catalog = ClientCatalog.get();
        // Runs before the rows so that status checks and row text use spellings from the catalog
        // of this frame.
        useSpellingsOf(catalog);
        rows.render(ctx, list.size(), (row, i) -> {
            PermissionEntry entry = list.entryAt(i);
            var status = EntryStatus.of(entry, catalog);
            row.text(RowText.of(entry.command(), status.level()));
            if (row.isHovered() && status.problem() != null) {
                // The tooltip id combines row index and problem kind, so each row and problem pair
                // gets a distinct id, for example "hstgp.row.2." followed by the kind.
                ctx.tooltip("hstgp.row." + i + "." + status.problem().kind(),
                        describe(entry, status.problem()));
            }
        });
        return true;
    }

    @Override
    public boolean mouseClicked(TabInputContext ctx, int button) {
        // Only left clicks reach the rows; any other button returns false.
        return button == GLFW.GLFW_MOUSE_BUTTON_LEFT && rows.mouseClicked(ctx);
    }

    // ---- command picker overlay ----

    @Override
    public void rebuildPicker() {
        // Replaces any existing picker with one bound to the same EntryList.
        picker = new CommandPicker(list, command -> {
            // Refresh spellings before pick() so the picked command is matched against the list in
            // the catalog's canonical form if the catalog loaded after the last frame.
            useSpellingsOf(ClientCatalog.get());
            list.pick(command);
            onChanged.run();
        });
    }

    @Override
    @Nullable
    public PickerOverlay activeOverlay() {
        return picker;
    }

    @Override
    public void openPicker(int centerX, int centerY, int parentWidth) {
        if (picker == null) {
            rebuildPicker();
        }
        // Clears any search text left from the previous time the picker was open.
        picker.setFilter("");
        picker.show(centerX, centerY, parentWidth);
    }

    /** Hands the loaded catalog's canonical spelling to the entry list (identity while absent). */
    private void useSpellingsOf(CommandCatalog catalog) {
        // A null catalog means none is loaded yet, so entries keep the spelling they were given.
        list.setSpellings(catalog == null ? UnaryOperator.identity() : catalog::canonical);
    }

    private static String describe(PermissionEntry entry, EntryProblems.Problem problem) {
        // The enum name is lower-cased with Locale.ROOT, so a kind named A_B maps to
        // "...problem.a_b" in every locale.
        String key = "editor.hstg_permissions.problem." + problem.kind().name().toLowerCase(Locale.ROOT);
        return Component.translatable(key, entry.command()).getString();
    }
}

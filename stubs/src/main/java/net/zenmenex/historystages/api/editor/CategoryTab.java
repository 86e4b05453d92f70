// Stand-in for the stages mod's CategoryTab: one tab of the stage editor, holding a category's entries of one stage.
package net.zenmenex.historystages.api.editor;

import java.util.List;

import net.zenmenex.historystages.api.editor.widget.PickerOverlay;
import net.zenmenex.historystages.data.StageEntry;

import org.jetbrains.annotations.Nullable;

public interface CategoryTab {
    String categoryId();

    String tabLangKey();

    String tooltipLangKey();

    boolean availableForIndividualStages();

    /** The entries as shown, one per row. */
    List<String> entries();

    void removeAt(int index);

    void load(StageEntry stage);

    void store(StageEntry stage);

    /** The tab became the active one. */
    void onShown();

    /** Height of all rows, for scrolling. */
    int contentHeight(int width);

    /** The row under the mouse, or -1. */
    int rowAt(TabInputContext ctx);

    /** Draws the rows; false when the tab drew nothing. */
    boolean renderContent(TabRenderContext ctx);

    boolean mouseClicked(TabInputContext ctx, int button);

    /** Builds the picker anew (for example after the entries were replaced). */
    void rebuildPicker();

    /** The picker the host draws on top while it is visible. */
    @Nullable PickerOverlay activeOverlay();

    void openPicker(int centerX, int centerY, int parentWidth);
}

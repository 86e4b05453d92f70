// Stand-in for the stages mod's CategoryEditor: an addon's entry point into the stage editor, one per lock category.
package net.zenmenex.historystages.api.editor;

import net.zenmenex.historystages.api.stage.StageScope;

public interface CategoryEditor {
    String categoryId();

    /** A fresh tab for one editor screen; it calls {@code onChanged} whenever its entries change. */
    CategoryTab createTab(Runnable onChanged, StageScope scope);
}

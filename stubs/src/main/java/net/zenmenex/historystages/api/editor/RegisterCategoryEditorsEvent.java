// Stand-in for the stages mod's RegisterCategoryEditorsEvent: addons add the editor tabs of their categories (client).
package net.zenmenex.historystages.api.editor;

import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;

public class RegisterCategoryEditorsEvent extends Event {
    /** One editor per category id; registering the id again replaces it. */
    public void register(CategoryEditor editor) {
        Registries.CATEGORY_EDITORS.put(editor.categoryId(), editor);
    }
}

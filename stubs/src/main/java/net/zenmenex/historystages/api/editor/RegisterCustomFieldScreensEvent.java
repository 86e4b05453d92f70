// Stand-in for the stages mod's RegisterCustomFieldScreensEvent: addons name the screen that edits a settings field (client).
package net.zenmenex.historystages.api.editor;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;
import net.zenmenex.historystages.api.config.AddonConfigField;

public class RegisterCustomFieldScreensEvent extends Event {
    /** Makes the screen; it hands the edited value to {@code onDone} (or never, when cancelled). */
    @FunctionalInterface
    public interface Factory {
        Screen create(Screen parent, String currentValue, Consumer<String> onDone);
    }

    public void register(AddonConfigField field, Factory factory) {
        Registries.CUSTOM_FIELD_SCREENS.put(field, factory);
    }
}

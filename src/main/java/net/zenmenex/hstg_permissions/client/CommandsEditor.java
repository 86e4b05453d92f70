/*
 * Registers two client-side hooks on the mod event bus. The first is a category editor with id
 * "hstg_permissions:commands" that builds a fresh CommandsTab whenever the shared stage editor
 * asks for a tab. The second binds the PermissionsSettings.PROTECTED field to ProtectedListScreen.
 * Creating a tab calls CatalogRequester.request() first, so the tab can use the catalog once
 * ClientCatalog holds one.
 */
package net.zenmenex.hstg_permissions.client;

import net.zenmenex.historystages.api.editor.CategoryEditor;
import net.zenmenex.historystages.api.editor.CategoryTab;
import net.zenmenex.historystages.api.editor.RegisterCategoryEditorsEvent;
import net.zenmenex.historystages.api.editor.RegisterCustomFieldScreensEvent;
import net.zenmenex.historystages.api.stage.StageScope;
import net.zenmenex.hstg_permissions.config.PermissionsSettings;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Registers the Commands category tab and the screen that edits the protected set. Client only.
 */
@EventBusSubscriber(modid = "hstg_permissions", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CommandsEditor {

    /**
     * Never instantiated; the event bus calls only the static handlers.
     */
    private CommandsEditor() {
    }

    @SubscribeEvent
    public static void onRegisterEditors(RegisterCategoryEditorsEvent event) {
        event.register(new CategoryEditor() {
            @Override
            public String categoryId() {
                // Must equal CommandsTab.categoryId(), which returns the same string.
                return "hstg_permissions:commands";
            }

            @Override
            public CategoryTab createTab(Runnable onChanged, StageScope scope) {
                // Requested before the tab exists, because the tab reads ClientCatalog.get() on
                // every frame and so picks up the catalog whenever it lands. The scope argument is
                // not used.
                CatalogRequester.request();
                return new CommandsTab(onChanged);
            }
        });
    }

    /** Wires the settings screen's protected-commands field to the full-screen picker. */
    @SubscribeEvent
    public static void onRegisterFieldScreens(RegisterCustomFieldScreensEvent event) {
        // The constructor reference fits the (parent screen, current value, consumer) shape that
        // ProtectedListScreen's constructor takes.
        event.register(PermissionsSettings.PROTECTED, ProtectedListScreen::new);
    }
}

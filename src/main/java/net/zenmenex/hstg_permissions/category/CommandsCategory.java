/*
 * Holds one lock category for the host editor, built once in a static field. It stores rules as
 * PermissionEntry through gson and matches them against CommandTarget values. The same instance is
 * both handed to the registration event and returned by get().
 */
package net.zenmenex.hstg_permissions.category;

import net.zenmenex.historystages.api.lock.AddonLockCategory;
import net.zenmenex.historystages.api.lock.CategoryStorage;
import net.zenmenex.historystages.api.lock.RegisterLockCategoriesEvent;
import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;

/**
 * The contributed Editor lock category for command rules. The matcher answers whether a rule hits a concrete
 * command target.
 */
public final class CommandsCategory {

    public static final String ID = "hstg_permissions:commands";

    /**
     * The matcher treats an entry whose pattern() is empty as matching no target; otherwise the
     * pattern alone decides.
     */
    private static final AddonLockCategory<PermissionEntry> CATEGORY =
            AddonLockCategory.builder("hstg_permissions:commands")
                    .tabLangKey("editor.hstg_permissions.tab.commands")
                    .tooltipLangKey("editor.hstg_permissions.tooltip.commands")
                    .storage(CategoryStorage.gson(PermissionEntry.class))
                    .matcher(CommandTarget.class,
                            (entry, target) -> entry.pattern()
                                    .map(pattern -> pattern.matches(target))
                                    .orElse(false))
                    .build();

    private CommandsCategory() {
    }

    public static AddonLockCategory<PermissionEntry> get() {
        return CATEGORY;
    }

    public static void register(RegisterLockCategoriesEvent event) {
        event.register(CATEGORY);
    }
}

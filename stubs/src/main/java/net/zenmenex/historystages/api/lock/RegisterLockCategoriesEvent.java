// Stand-in for the stages mod's RegisterLockCategoriesEvent: mods add their lock categories.
package net.zenmenex.historystages.api.lock;

import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;

public class RegisterLockCategoriesEvent extends Event {
    public void register(AddonLockCategory<?> category) {
        Registries.LOCK_CATEGORIES.add(category);
    }
}

// Stand-in for the stages mod's RegisterConfigSectionsEvent: addons add their settings sections.
package net.zenmenex.historystages.api.config;

import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;

public class RegisterConfigSectionsEvent extends Event {
    public void register(AddonConfigSection section) {
        Registries.CONFIG_SECTIONS.add(section);
    }
}

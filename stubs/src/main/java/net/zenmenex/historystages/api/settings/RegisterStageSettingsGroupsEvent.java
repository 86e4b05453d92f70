// Stand-in for the stages mod's RegisterStageSettingsGroupsEvent: addons add their per-stage settings.
package net.zenmenex.historystages.api.settings;

import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;

public class RegisterStageSettingsGroupsEvent extends Event {
    public void register(StageSettingsGroup group) {
        Registries.SETTINGS_GROUPS.add(group);
    }
}

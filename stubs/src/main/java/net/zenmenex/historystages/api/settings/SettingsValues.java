// Stand-in for the stages mod's SettingsValues: one stage's values of a settings group.
package net.zenmenex.historystages.api.settings;

import com.google.gson.JsonObject;

public final class SettingsValues {
    private final JsonObject json;

    SettingsValues(JsonObject json) {
        this.json = json;
    }

    /** The stage's value, or the setting's default when the stage sets none. */
    public <T> T get(Setting<T> setting) {
        return json.has(setting.key()) ? setting.read(json.get(setting.key())) : setting.defaultValue();
    }
}

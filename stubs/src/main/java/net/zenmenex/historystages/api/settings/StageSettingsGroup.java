// Stand-in for the stages mod's StageSettingsGroup: an addon's block of per-stage settings.
package net.zenmenex.historystages.api.settings;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.zenmenex.historystages.api.stage.StageScope;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.historystages.data.StageEntry;

public final class StageSettingsGroup {
    private final String id;
    private final String titleLangKey;
    private final List<StageScope> scopes;
    private final List<Setting<?>> fields;

    private StageSettingsGroup(String id, String titleLangKey, List<StageScope> scopes, List<Setting<?>> fields) {
        this.id = id;
        this.titleLangKey = titleLangKey;
        this.scopes = scopes;
        this.fields = List.copyOf(fields);
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String id() {
        return id;
    }

    public String titleLangKey() {
        return titleLangKey;
    }

    public List<Setting<?>> fields() {
        return fields;
    }

    /** The stage's addon_settings block for this group; only defaults for an unknown stage or an unsupported scope. */
    public SettingsValues valuesFor(String stageId, StageScope scope) {
        StageEntry stage = StageStates.stage(stageId);
        boolean applies = stage != null && scopes.contains(scope) && stage.scope() == scope;
        return new SettingsValues(applies ? stage.addonSettings(id) : new JsonObject());
    }

    public static final class Builder {
        private final String id;
        private String titleLangKey = "";
        private List<StageScope> scopes = List.of(StageScope.values());
        private final List<Setting<?>> fields = new ArrayList<>();

        private Builder(String id) {
            this.id = id;
        }

        public Builder titleLangKey(String key) {
            titleLangKey = key;
            return this;
        }

        public Builder supportedScopes(StageScope... scopes) {
            this.scopes = List.of(scopes);
            return this;
        }

        public Builder field(Setting<?> setting) {
            fields.add(setting);
            return this;
        }

        public StageSettingsGroup build() {
            return new StageSettingsGroup(id, titleLangKey, scopes, fields);
        }
    }
}

// Stand-in for the stages mod's AddonConfigSection: an addon's block on the settings screen.
package net.zenmenex.historystages.api.config;

import java.util.ArrayList;
import java.util.List;

public record AddonConfigSection(String id, String titleLangKey, ConfigSide side, List<AddonConfigField> fields) {
    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static final class Builder {
        private final String id;
        private String titleLangKey = "";
        private ConfigSide side = ConfigSide.COMMON;
        private final List<AddonConfigField> fields = new ArrayList<>();

        private Builder(String id) {
            this.id = id;
        }

        public Builder titleLangKey(String key) {
            titleLangKey = key;
            return this;
        }

        public Builder side(ConfigSide side) {
            this.side = side;
            return this;
        }

        public Builder field(AddonConfigField field) {
            fields.add(field);
            return this;
        }

        public AddonConfigSection build() {
            return new AddonConfigSection(id, titleLangKey, side, List.copyOf(fields));
        }
    }
}

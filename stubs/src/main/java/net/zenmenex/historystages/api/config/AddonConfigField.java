// Stand-in for the stages mod's AddonConfigField: one field of an addon's settings section, read and written as text.
package net.zenmenex.historystages.api.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class AddonConfigField {
    public enum Kind { CHOICE, RICH_TEXT, BOOL, CUSTOM_SCREEN }

    private final String key;
    private final Kind kind;
    private final String labelLangKey;
    private final String descLangKey;
    private final Map<String, String> options;
    private final String defaultValue;
    private final List<String> placeholders;
    private final Supplier<String> read;
    private final Consumer<String> write;

    private AddonConfigField(Builder builder) {
        this.key = builder.key;
        this.kind = builder.kind;
        this.labelLangKey = builder.labelLangKey;
        this.descLangKey = builder.descLangKey;
        this.options = Collections.unmodifiableMap(new LinkedHashMap<>(builder.options));
        this.defaultValue = builder.defaultValue;
        this.placeholders = List.copyOf(builder.placeholders);
        this.read = builder.read;
        this.write = builder.write;
    }

    public static Builder choice(String key) {
        return new Builder(key, Kind.CHOICE);
    }

    public static Builder richText(String key) {
        return new Builder(key, Kind.RICH_TEXT);
    }

    public static Builder bool(String key) {
        return new Builder(key, Kind.BOOL);
    }

    /** A field edited on a screen the addon registers for it. */
    public static Builder customScreen(String key) {
        return new Builder(key, Kind.CUSTOM_SCREEN);
    }

    public String key() {
        return key;
    }

    public Kind kind() {
        return kind;
    }

    public String labelLangKey() {
        return labelLangKey;
    }

    public String descLangKey() {
        return descLangKey;
    }

    /** Choice value -> lang key of its label, in the order given. */
    public Map<String, String> options() {
        return options;
    }

    public String defaultValue() {
        return defaultValue;
    }

    public List<String> placeholders() {
        return placeholders;
    }

    public Supplier<String> read() {
        return read;
    }

    public Consumer<String> write() {
        return write;
    }

    public static final class Builder {
        private final String key;
        private final Kind kind;
        private String labelLangKey = "";
        private String descLangKey = "";
        private final Map<String, String> options = new LinkedHashMap<>();
        private String defaultValue = "";
        private final List<String> placeholders = new ArrayList<>();
        private Supplier<String> read = () -> "";
        private Consumer<String> write = value -> { };

        private Builder(String key, Kind kind) {
            this.key = key;
            this.kind = kind;
        }

        public Builder labelLangKey(String key) {
            labelLangKey = key;
            return this;
        }

        public Builder descLangKey(String key) {
            descLangKey = key;
            return this;
        }

        public Builder option(String value, String langKey) {
            options.put(value, langKey);
            return this;
        }

        public Builder defaultValue(String value) {
            defaultValue = value;
            return this;
        }

        public Builder placeholder(String placeholder) {
            placeholders.add(placeholder);
            return this;
        }

        public Builder read(Supplier<String> read) {
            this.read = read;
            return this;
        }

        public Builder write(Consumer<String> write) {
            this.write = write;
            return this;
        }

        public AddonConfigField build() {
            return new AddonConfigField(this);
        }
    }
}

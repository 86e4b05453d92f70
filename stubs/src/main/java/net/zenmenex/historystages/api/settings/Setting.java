// Stand-in for the stages mod's Setting: one per-stage value an addon defines, with its default.
package net.zenmenex.historystages.api.settings;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.function.Function;

import net.zenmenex.historystages.api.stage.StageScope;

public final class Setting<T> {
    private final String key;
    private final String langKey;
    private final T defaultValue;
    private final List<StageScope> scopes;
    private final Function<JsonElement, T> reader;

    private Setting(Builder<T> builder) {
        this.key = builder.key;
        this.langKey = builder.langKey;
        this.defaultValue = builder.defaultValue;
        this.scopes = builder.scopes;
        this.reader = builder.reader;
    }

    public static Builder<String> longText(String key) {
        return new Builder<>(key, JsonElement::getAsString);
    }

    public static Builder<Integer> integer(String key) {
        return new Builder<>(key, JsonElement::getAsInt);
    }

    public String key() {
        return key;
    }

    public String langKey() {
        return langKey;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public List<StageScope> supportedScopes() {
        return scopes;
    }

    T read(JsonElement json) {
        return reader.apply(json);
    }

    public static final class Builder<T> {
        private final String key;
        private Function<JsonElement, T> reader;
        private String langKey = "";
        private T defaultValue;
        private List<StageScope> scopes = List.of(StageScope.values());

        private Builder(String key, Function<JsonElement, T> reader) {
            this.key = key;
            this.reader = reader;
        }

        public Builder<T> langKey(String langKey) {
            this.langKey = langKey;
            return this;
        }

        public Builder<T> defaultValue(T value) {
            this.defaultValue = value;
            return this;
        }

        /** Values outside the range read as the default. */
        @SuppressWarnings("unchecked")
        public Builder<T> range(int min, int max) {
            Function<JsonElement, T> plain = reader;
            reader = json -> {
                int value = (Integer) plain.apply(json);
                return value < min || value > max ? defaultValue : (T) Integer.valueOf(value);
            };
            return this;
        }

        public Builder<T> supportedScopes(StageScope... scopes) {
            this.scopes = List.of(scopes);
            return this;
        }

        public Setting<T> build() {
            return new Setting<>(this);
        }
    }
}

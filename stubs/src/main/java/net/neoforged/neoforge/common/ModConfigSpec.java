// Stand-in for NeoForge's ModConfigSpec: typed values with defaults, backed by a TOML file (night-config).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;

import org.jetbrains.annotations.Nullable;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private @Nullable CommentedFileConfig file;
    private @Nullable ModConfig owner;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(value -> value.spec = this);
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Reads {@code path}; a missing or invalid value gets its default, and the file is written back. */
    public void load(ModConfig owner, Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig config = CommentedFileConfig.builder(path, TomlFormat.instance())
                .preserveInsertionOrder().sync().build();
        config.load();
        for (ConfigValue<?> value : values) {
            if (!value.accepts(config.get(value.path))) {
                config.set(value.path, value.defaultForFile());
            }
            config.setComment(value.path, value.comment);
        }
        config.save();
        this.owner = owner;
        this.file = config;
    }

    private void save() {
        file.save();
        owner.saved();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, raw -> defaultValue.getClass().isInstance(raw)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        /** A list whose every element passes {@code elementValidator}; new elements start as {@code newElement}. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                    Supplier<T> newElement,
                                                                    Predicate<Object> elementValidator) {
            // The newElement argument is not used in this stub; in NeoForge it supplies the
            // starting value for an element added to the list.
            return add(new ConfigValue<>(path, defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = "";
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private String comment = "";
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The value in the file; only once the spec is loaded. */
        @Override
        public T get() {
            if (!spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value " + path + " before the config is loaded");
            }
            // Reads the backing config on every call, whereas NeoForge caches the value until the
            // config changes.
            return fromFile(spec.file.get(path));
        }

        public void set(T value) {
            spec.file.set(path, toFile(value));
        }

        /** Writes the file; the owning mod is told of the change at once. */
        public void save() {
            spec.save();
        }

        Object defaultForFile() {
            return toFile(defaultValue);
        }

        boolean accepts(@Nullable Object raw) {
            return raw != null && validator.test(raw);
        }

        @SuppressWarnings("unchecked")
        T fromFile(Object raw) {
            return raw instanceof List<?> list ? (T) List.copyOf(list) : (T) raw;
        }

        Object toFile(T value) {
            return value instanceof List<?> list ? new ArrayList<>(list) : value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, raw -> isConstant(defaultValue.getDeclaringClass(), raw));
            this.type = defaultValue.getDeclaringClass();
        }

        private static boolean isConstant(Class<? extends Enum<?>> type, Object raw) {
            for (Enum<?> constant : type.getEnumConstants()) {
                if (constant.name().equals(raw)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        E fromFile(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }

        @Override
        Object toFile(E value) {
            return value.name();
        }
    }
}

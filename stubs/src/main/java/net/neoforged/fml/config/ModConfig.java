// Stand-in for NeoForge's ModConfig: one registered config of a mod and the file it lives in.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private @Nullable Path file;
    private long lastModified;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** Reads the file from {@code dir} (writing defaults where values are missing) and tells the mod. */
    void load(Path dir) {
        file = dir.resolve(getFileName());
        spec.load(this, file);
        lastModified = modified();
        container.getEventBus().post(new ModConfigEvent.Loading(this));
    }

    /** Re-reads the file when it changed on disk since it was last read or written. */
    void reloadIfChanged() {
        if (file != null && modified() != lastModified) {
            spec.load(this, file);
            lastModified = modified();
            container.getEventBus().post(new ModConfigEvent.Reloading(this));
        }
    }

    /** Called after the spec wrote the file: the mod hears of it at once. */
    public void saved() {
        lastModified = modified();
        container.getEventBus().post(new ModConfigEvent.Reloading(this));
    }

    private long modified() {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

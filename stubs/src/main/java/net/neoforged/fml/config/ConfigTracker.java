// Stand-in for NeoForge's ConfigTracker: every registered config, loaded by type and watched for edits.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    public void register(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.load(dir);
            }
        }
    }

    /** Run on the server tick: an edited file is read again and posted as a reload. */
    public void reloadChanged() {
        configs.forEach(ModConfig::reloadIfChanged);
    }
}

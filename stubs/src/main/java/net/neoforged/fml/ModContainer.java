// Stand-in for NeoForge's ModContainer: a loaded mod with its own event bus and configs.
package net.neoforged.fml;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus = BusBuilder.builder().build();

    public ModContainer(IModInfo info) {
        this.info = info;
    }

    public String getModId() {
        return info.getModId();
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** The config is loaded from its file when the loader loads configs of its type. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ConfigTracker.INSTANCE.register(new ModConfig(type, spec, this));
    }
}

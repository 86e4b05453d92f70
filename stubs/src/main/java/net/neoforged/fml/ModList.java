// Stand-in for NeoForge's ModList: the loaded mods and their containers.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    /** Empty until the loader has found the mods. */
    private static volatile ModList instance = new ModList(List.of(), Map.of());

    private final List<IModInfo> mods;
    private final Map<String, ModContainer> containers;

    private ModList(List<IModInfo> mods, Map<String, ModContainer> containers) {
        this.mods = List.copyOf(mods);
        this.containers = new LinkedHashMap<>(containers);
    }

    public static ModList get() {
        return instance;
    }

    /** Called by the loader once the mods are known. */
    public static void set(List<IModInfo> mods, Map<String, ModContainer> containers) {
        instance = new ModList(mods, containers);
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    public void forEachModContainer(BiConsumer<String, ModContainer> action) {
        containers.forEach(action);
    }
}

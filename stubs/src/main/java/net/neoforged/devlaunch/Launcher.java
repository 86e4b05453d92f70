// Stand-in for the mod launcher: puts game and mods into named modules, applies Mixin, then hands over to the loader.
package net.neoforged.devlaunch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs on the plain class path and touches game and mod classes only reflectively, through the layer's loader, so no
 * unwoven copy of a game class appears outside the layer.
 */
public final class Launcher {
    /** Package prefix -> module; anything else (libraries, this launcher) stays on the class path. */
    private static final Map<String, String> MODULES = new LinkedHashMap<>();

    static {
        MODULES.put("net.minecraft", "minecraft");
        MODULES.put("com.mojang", "minecraft");
        MODULES.put("net.neoforged.api", "neoforge");
        MODULES.put("net.neoforged.fml", "neoforge");
        MODULES.put("net.neoforged.neoforge", "neoforge");
        MODULES.put("net.neoforged.neoforgespi", "neoforge");
        MODULES.put("cpw.mods", "neoforge");
        MODULES.put("net.zenmenex.historystages", "historystages");
        MODULES.put("net.zenmenex.hstg_permissions", "hstg_permissions");
    }

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path classes = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        LayerLoader loader = LayerLoader.define(classes, MODULES, Launcher.class.getClassLoader());
        loader.transformer = MixinHost.bootstrap(loader, mixinConfigs(loader));
        Class.forName("net.neoforged.fml.loading.GameStartup", true, loader)
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The Mixin configs every mods.toml names under [[mixins]]. */
    public static List<String> mixinConfigs(ClassLoader loader) throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                List<Config> mixins = TomlFormat.instance().createParser().parse(in).getOrElse("mixins", List.of());
                mixins.forEach(mixin -> configs.add(mixin.get("config")));
            }
        }
        return configs;
    }
}

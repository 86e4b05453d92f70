// Stand-in for NeoForge's FMLPaths: the game directory (run/ unless the launcher says otherwise) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static volatile Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return gameDir.resolve(relative);
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}

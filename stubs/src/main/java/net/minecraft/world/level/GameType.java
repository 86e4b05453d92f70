// Stand-in for Minecraft's GameType: the four game modes.
package net.minecraft.world.level;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /** The lower-case name, as typed in /gamemode. */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static @Nullable GameType byName(String name) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}

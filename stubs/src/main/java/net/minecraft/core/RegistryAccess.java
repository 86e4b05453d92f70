// Stand-in for Minecraft's RegistryAccess: this stand-in game has no data registries, so it is empty.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    private RegistryAccess() {
    }
}

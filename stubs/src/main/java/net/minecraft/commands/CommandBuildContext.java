// Stand-in for Minecraft's CommandBuildContext: what commands may look up while they are built (no registries here).
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;

public record CommandBuildContext(RegistryAccess registries, FeatureFlagSet enabledFeatures) {
    public static CommandBuildContext simple(RegistryAccess registries, FeatureFlagSet enabledFeatures) {
        return new CommandBuildContext(registries, enabledFeatures);
    }
}

// Stand-in for Minecraft's WorldData: the saved settings of the world.
package net.minecraft.world.level.storage;

import net.minecraft.world.flag.FeatureFlagSet;

public final class WorldData {
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.EMPTY;
    }
}

// Stand-in for Minecraft's MultiPlayerGameMode: the client's copy of its player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    private GameType playerMode = GameType.SURVIVAL;
    private @Nullable GameType previousPlayerMode;

    public GameType getPlayerMode() {
        return playerMode;
    }

    public @Nullable GameType getPreviousPlayerMode() {
        return previousPlayerMode;
    }

    public void setLocalMode(GameType mode, @Nullable GameType previous) {
        // Only stores both; Minecraft also updates the player's abilities.
        playerMode = mode;
        previousPlayerMode = previous;
    }
}

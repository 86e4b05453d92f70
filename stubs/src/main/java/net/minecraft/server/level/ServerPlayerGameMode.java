// Stand-in for Minecraft's ServerPlayerGameMode: a player's current and previous game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

import org.jetbrains.annotations.Nullable;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private @Nullable GameType previousGameModeForPlayer;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public @Nullable GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    /** False when the player already is in that mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) {
            return false;
        }
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        return true;
    }
}

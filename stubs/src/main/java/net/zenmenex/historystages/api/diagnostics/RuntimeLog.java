// Stand-in for the stages mod's RuntimeLog: writes what happened to a player to the server log.
package net.zenmenex.historystages.api.diagnostics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;

public final class RuntimeLog {
    private static final Logger LOGGER = LoggerFactory.getLogger("historystages");

    private RuntimeLog() {
    }

    public static void write(RuntimeCategory category, ServerPlayer player, String message) {
        LOGGER.info("[{}] {}: {}", category.title(), player.getGameProfile().getName(), message);
    }
}

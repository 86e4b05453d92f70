package net.zenmenex.hstg_permissions.gate;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.zenmenex.hstg_permissions.HSTGPermissions;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Watchers that are shown every command attempt. */
public final class VerboseWatch {
    /** Pseudo-watcher id of the server console: log-only, never a player. */
    public static final UUID CONSOLE = new UUID(0L, 0L);

    /** A watch: whose attempts (empty for everyone), and where the detail goes. */
    private record Watch(Optional<UUID> only, Consumer<Component> sink) {}

    /**
     * Concurrent so that watch and stop can run while onCommand iterates; iteration tolerates
     * those changes and never throws ConcurrentModificationException.
     */
    private static final Map<UUID, Watch> WATCHERS = new ConcurrentHashMap<>();

    private VerboseWatch() {}

    public static void register(IEventBus gameBus) {
        // Logout drops only the leaving player's own watch. Watches filtered to that player stay
        // until stopped.
        gameBus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> stop(event.getEntity().getUUID()));
        // The map is static and outlives a server, so it is emptied on stop to keep a finished
        // server's sinks from receiving lines.
        gameBus.addListener(ServerStoppedEvent.class, event -> WATCHERS.clear());
    }

    /**
     * One watch per watcher: a second call replaces the earlier filter and sink.
     */
    public static void watch(UUID watcher, Optional<UUID> only, Consumer<Component> sink) {
        WATCHERS.put(watcher, new Watch(only, sink));
    }

    public static void stop(UUID watcher) {
        WATCHERS.remove(watcher);
    }

    public static boolean isWatching(UUID watcher) {
        return WATCHERS.containsKey(watcher);
    }

    /** Called for every command a player runs; fans the detail out to all watchers. */
    public static void onCommand(ServerPlayer player, String input) {
        // Skips building the permission check entirely when nobody watches.
        if (WATCHERS.isEmpty()) {
            return;
        }
        // Rendered once, lazily, and only if some watcher wants it.
        Component line = null;
        // If every watcher filters this player out, nothing is rendered or logged.
        for (var watcher : WATCHERS.entrySet()) {
            Optional<UUID> only = watcher.getValue().only();
            if (only.isPresent() && !only.get().equals(player.getUUID())) {
                continue;
            }
            if (line == null) {
                line = Component.translatable("command.hstg_permissions.verbose.prefix")
                        .withStyle(ChatFormatting.GRAY)
                        .append(PermissionCheck.of(player, input).line());
                // Every rendered line is logged; the console watcher gets only the log.
                HSTGPermissions.LOGGER.info(line.getString());
            }
            // CONSOLE's sink is never called, although its watch still triggers the rendering and
            // logging above.
            if (!watcher.getKey().equals(CONSOLE)) {
                watcher.getValue().sink().accept(line);
            }
        }
    }
}

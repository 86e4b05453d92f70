package net.zenmenex.hstg_permissions.gate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.zenmenex.historystages.api.stage.StageDefinitionsChangedEvent;
import net.zenmenex.historystages.api.stage.StageEvent;
import net.zenmenex.hstg_permissions.network.GameModesPayload;
import net.zenmenex.hstg_permissions.rank.RankUpdates;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Forgets the cached decisions and sends the updated command tree and ranks to
 * the clients whenever a stage changes.
 *
 * Several changes in a row must not resend their packets each time, so they
 * are collected and sent once, in a task on the server thread.
 */
public final class StageChangeListener {
    private static final AtomicBoolean ALL_PENDING = new AtomicBoolean();
    private static final Set<UUID> PLAYERS_PENDING = ConcurrentHashMap.newKeySet();
    private static final AtomicReference<MinecraftServer> SCHEDULED_ON = new AtomicReference<>();

    private StageChangeListener() {
    }

    /**
     * Each listener only invalidates and queues; the packets go out later in send().
     */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(StageEvent.Unlocked.class, event -> refreshAll());
        gameBus.addListener(StageEvent.Locked.class, event -> refreshAll());
        // An individual stage concerns only one player.
        gameBus.addListener(StageEvent.IndividualUnlocked.class,
                event -> refresh(event.getPlayerUUID()));
        gameBus.addListener(StageEvent.IndividualLocked.class,
                event -> refresh(event.getPlayerUUID()));
        gameBus.addListener(StageDefinitionsChangedEvent.class, event -> refreshAll());
        // Not a stage change: drops the cached decisions of a player who leaves.
        gameBus.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> PermissionService.forget(event.getEntity().getUUID()));
    }

    /** Every player's decisions may have changed. */
    public static void refreshAll() {
        // Invalidated at once, so no stale decision is served before the task runs.
        PermissionService.invalidate();
        ALL_PENDING.set(true);
        schedule();
    }

    /** Only one player's decisions changed. */
    public static void refresh(UUID playerId) {
        PermissionService.forget(playerId);
        PLAYERS_PENDING.add(playerId);
        schedule();
    }

    private static void schedule() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            // Nothing is running, nothing will tell anybody about a change.
            ALL_PENDING.set(false);
            PLAYERS_PENDING.clear();
            return;
        }
        MinecraftServer scheduled = SCHEDULED_ON.get();
        // Returns when this server already has a task queued, or another thread won the race to
        // queue one. Either way, that task picks up this change's pending flags.
        if (scheduled == server || !SCHEDULED_ON.compareAndSet(scheduled, server)) {
            // Already placed for the next tick — the invalidations stand.
            return;
        }
        // sendCommands is only allowed on the server thread, and a stage
        // change may well come off another thread.
        server.tell(new TickTask(server.getTickCount(), () -> send(server)));
    }

    private static void send(MinecraftServer server) {
        // Reopen scheduling before collecting, so a change arriving meanwhile
        // schedules its own round.
        SCHEDULED_ON.compareAndSet(server, null);
        boolean all = ALL_PENDING.getAndSet(false);
        // Copy, then removeAll instead of clear(): an id added after the copy and not in it stays
        // for the next round.
        List<UUID> players = new ArrayList<>(PLAYERS_PENDING);
        PLAYERS_PENDING.removeAll(players);

        // A full refresh covers every online player, so the individually pending ids are simply
        // dropped.
        if (all) {
            // Decisions may have been cached again since the change.
            PermissionService.invalidate();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                server.getCommands().sendCommands(player);
                sendGameModes(player);
            }
            RankUpdates.apply(server, server.getPlayerList().getPlayers());
            return;
        }
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID playerId : players) {
            // Decisions may have been cached again since the change.
            PermissionService.forget(playerId);
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Logged out since the change, so there is nothing to send.
            if (player == null) {
                continue;
            }
            server.getCommands().sendCommands(player);
            sendGameModes(player);
            online.add(player);
        }
        // Still called when the list is empty because none of the players is online.
        RankUpdates.apply(server, online);
    }

    /** The game modes the player may now use, for clients that have the channel. */
    private static void sendGameModes(ServerPlayer player) {
        if (player.connection.hasChannel(GameModesPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new GameModesPayload(GameModeAccess.allowedFor(player)));
        }
    }
}

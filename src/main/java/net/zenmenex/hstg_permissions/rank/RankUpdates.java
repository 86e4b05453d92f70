package net.zenmenex.hstg_permissions.rank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.gate.StageChangeListener;
import net.zenmenex.hstg_permissions.network.RanksPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Delivers ranks to players and refreshes the names they show.
 */
public final class RankUpdates {
    /**
     * The last rank worked out per player. Cleared on logout and when the server stops, so a
     * rejoin counts as a change.
     */
    private static final Map<UUID, Rank> APPLIED = new ConcurrentHashMap<>();

    /**
     * The name tag setting as of the last sweep. When it differs from the config, the whole list
     * goes out again.
     */
    private static volatile boolean nameTagsShown = true;

    private RankUpdates() {
    }

    /**
     * @param gameBus The game's event bus. These are game events.
     */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                onLogin(player);
            }
        });
        gameBus.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> APPLIED.remove(event.getEntity().getUUID()));
        gameBus.addListener(ServerStoppedEvent.class, event -> APPLIED.clear());
    }

    /**
     * Sends the whole rank list to a player once they are in.
     */
    private static void onLogin(ServerPlayer player) {
        if (player instanceof FakePlayer) {
            return;
        }
        // A replace list of the ranks from the last sweep, so the joining client drops anything it
        // held before.
        send(player, payload(true, APPLIED));
        StageChangeListener.refresh(player.getUUID());
    }

    /**
     * Works out which ranks changed and sends those to every player. When the name tag setting switched, sends the
     * whole list instead.
     *
     * @param server  The running server.
     * @param players The people this sweep checked.
     */
    public static void apply(MinecraftServer server, Collection<ServerPlayer> players) {
        Map<UUID, Rank> changed = new LinkedHashMap<>();
        for (ServerPlayer player : players) {
            Rank rank = RankService.rankOf(player);
            // put returns the previous rank, or null for a player not seen yet, so a new player
            // always counts as changed.
            if (!rank.equals(APPLIED.put(player.getUUID(), rank))) {
                changed.put(player.getUUID(), rank);
            }
            // Names are refreshed for every checked player, changed or not, so the name format
            // events run again with the current rank.
            player.refreshDisplayName();
            player.refreshTabListName();
        }
        boolean shown = PermissionsConfig.rankInNameTag();
        boolean switched = shown != nameTagsShown;
        // Stored before the early return, so a switch is acted on in one sweep only.
        nameTagsShown = shown;

        if (changed.isEmpty() && !switched) {
            return;
        }
        // Once the state switches, every client needs the whole list again. A partial one would leave the other players
        // shown in the old state.
        RanksPayload payload = switched ? payload(true, APPLIED) : payload(false, changed);
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            send(online, payload);
        }
    }

    /**
     * Builds a packet. Sends empty prefixes and suffixes while the name tag is off.
     *
     * @param replace Whether the client drops the list it has.
     * @param ranks   The ranks to send.
     * @return The packet.
     */
    public static RanksPayload payload(boolean replace, Map<UUID, Rank> ranks) {
        boolean shown = PermissionsConfig.rankInNameTag();
        List<RanksPayload.Entry> entries = new ArrayList<>();
        // While name tags are off, every entry goes out with empty parts, so clients stop showing
        // ranks without losing the player list.
        ranks.forEach((player, rank) -> entries.add(shown
                ? new RanksPayload.Entry(player, rank.prefix(), rank.suffix())
                : new RanksPayload.Entry(player, "", "")));
        return new RanksPayload(replace, entries);
    }

    private static void send(ServerPlayer player, RanksPayload payload) {
        // A player without the mod installed has no channel.
        if (player instanceof FakePlayer || !player.connection.hasChannel(RanksPayload.TYPE)) {
            return;
        }
        PacketDistributor.sendToPlayer(player, payload);
    }
}

package net.zenmenex.hstg_permissions.client;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zenmenex.hstg_permissions.rank.Rank;

/**
 * Every player rank as last told by the server, keyed by player UUID. Absent entry means "no rank assigned".
 */
public final class ClientRanks {

    /**
     * A concurrent map, because it may be read and written on different threads.
     */
    private static final Map<UUID, Rank> RANKS = new ConcurrentHashMap<>();

    private ClientRanks() {
    }

    /**
     * With replace, the map becomes a full snapshot; otherwise the call is a delta. An empty rank
     * removes that player's entry.
     */
    public static void apply(boolean replace, Map<UUID, Rank> ranks) {
        if (replace) RANKS.clear();
        ranks.forEach((player, rank) -> {
            if (rank.isEmpty()) RANKS.remove(player);
            else RANKS.put(player, rank);
        });
    }

    public static Optional<Rank> get(UUID player) {
        return Optional.ofNullable(RANKS.get(player));
    }

    public static void reset() {
        RANKS.clear();
    }
}

package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.zenmenex.historystages.api.lock.CategoryLocks;
import net.zenmenex.historystages.api.lock.LockHit;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.historystages.data.StageEntry;
import net.zenmenex.hstg_permissions.category.CommandsCategory;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.rules.Candidate;
import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.rules.Decision;
import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;
import net.zenmenex.hstg_permissions.rules.Resolver;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Answers whether a player may use a command, and caches the answers per player.
 */
public final class PermissionService {
    /**
     * Decisions per player and target key. The client tree asks once per
     * subcommand, so the same questions repeat constantly.
     */
    private static final Map<UUID, Map<String, Decision>> DECISIONS = new ConcurrentHashMap<>();
    /**
     * Per player and target key: whether some granted path pattern lies strictly below the target.
     * It is always cleared together with DECISIONS.
     */
    private static final Map<UUID, Map<String, Boolean>> OPEN_BELOW = new ConcurrentHashMap<>();

    /** Every path filter once, to find the prefixes of the open rules. {@code null}: recompute. */
    private static volatile List<EntryPattern> pathPatterns;

    private static volatile CommandTree<CommandSourceStack> tree;

    private PermissionService() {
    }

    /**
     * A grant opens the command, as does a granted path further below it, so the
     * player can reach that path. A lock closes it; otherwise vanilla decides.
     */
    public static boolean canUse(ServerPlayer player, CommandTarget target, BooleanSupplier vanilla) {
        // A locked target still passes when a path below it is granted. openBelow is asked before
        // the lock is honoured, so the lock only stops the deeper nodes that are not granted.
        Decision decision = decide(player, target);
        if (decision.verdict() == Decision.Verdict.GRANT) {
            return true;
        }
        if (openBelow(player, target)) {
            return true;
        }
        // vanilla is evaluated only on DEFAULT; a LOCK never reaches it.
        return decision.verdict() == Decision.Verdict.DEFAULT && vanilla.getAsBoolean();
    }

    /**
     * The cached decision for this player and target.
     */
    public static Decision decide(ServerPlayer player, CommandTarget target) {
        // Keyed by target.key(), so two targets with the same key share one cached decision.
        return DECISIONS.computeIfAbsent(player.getUUID(), uuid -> new ConcurrentHashMap<>())
                .computeIfAbsent(target.key(), key -> decideUncached(player.getUUID(), target));
    }

    /**
     * The decision without the cache, so that {@link PermissionCheck} explains
     * the current state rather than a cached one.
     */
    public static Decision decideOnce(ServerPlayer player, CommandTarget target) {
        return decideUncached(player.getUUID(), target);
    }

    /**
     * Collects every stage entry that hits this target for the player. Resolver weighs the grants
     * and locks together with the protection rules.
     */
    private static Decision decideUncached(UUID player, CommandTarget target) {
        List<Candidate> candidates = new ArrayList<>();
        for (LockHit<PermissionEntry> hit : CategoryLocks.hits(CommandsCategory.get(), target, player)) {
            Optional<EntryPattern> pattern = hit.entry().pattern();
            // Entries without a pattern say nothing about commands.
            if (pattern.isEmpty()) {
                continue;
            }
            // A hit that does not lock grants.
            candidates.add(new Candidate(pattern.get(), !hit.locks(), hit.stageId()));
        }
        return Resolver.decide(target, candidates, PermissionsConfig.protection());
    }

    /**
     * Whether a path pattern strictly below this target is granted to the player.
     */
    private static boolean openBelow(ServerPlayer player, CommandTarget target) {
        return OPEN_BELOW.computeIfAbsent(player.getUUID(), uuid -> new ConcurrentHashMap<>())
                .computeIfAbsent(target.key(), key -> {
            // Linear in the number of path patterns, but memoised per player and key.
            for (EntryPattern pattern : pathPatterns()) {
                if (!pattern.isStrictlyBelow(target)) {
                    continue;
                }
                // decide() writes to DECISIONS, not to the OPEN_BELOW map being computed here, so
                // this nested computeIfAbsent never updates its own map.
                if (decide(player, deeper(target, pattern)).verdict() == Decision.Verdict.GRANT) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The target the pattern names, built from the live tree when there is one.
     */
    private static CommandTarget deeper(CommandTarget above, EntryPattern pattern) {
        // Taken from the tree, so the target carries the mod the tree attributes to that path.
        // Without a tree, the mod of the target above is reused.
        CommandTree<CommandSourceStack> current = tree();
        if (current != null) {
            return current.targetFor(pattern.segments());
        }
        return new CommandTarget(above.mod(), List.of(pattern.segments()));
    }

    /** Collected once and reset by {@link #invalidate()}. */
    private static List<EntryPattern> pathPatterns() {
        // The volatile field is read once. Two threads may both recompute; each builds from the
        // loaded stages, and one write stays.
        List<EntryPattern> patterns = PermissionService.pathPatterns;
        if (patterns == null) {
            // Drops patterns that several stages share, and keeps the order in which they were
            // first seen.
            Set<EntryPattern> found = new LinkedHashSet<>();
            for (StageEntry stage : StageStates.loadedStages()) {
                for (PermissionEntry entry : CommandsCategory.get().read(stage)) {
                    entry.pattern()
                            .filter(pattern -> pattern.kind() == EntryPattern.Kind.PATH)
                            .ifPresent(found::add);
                }
            }
            patterns = List.copyOf(found);
            PermissionService.pathPatterns = patterns;
        }
        return patterns;
    }

    /** Drops every cached decision and the collected path patterns. */
    public static void invalidate() {
        DECISIONS.clear();
        OPEN_BELOW.clear();
        // Nulled, so the next pathPatterns() call reads the stages again.
        pathPatterns = null;
    }

    /** Drops the cached decisions of one player. */
    public static void forget(UUID player) {
        DECISIONS.remove(player);
        OPEN_BELOW.remove(player);
    }

    /**
     * The command tree, rebuilt whenever the dispatcher has swapped its root;
     * staleness is recognised by identity. Without a server, the last tree.
     */
    @Nullable
    public static synchronized CommandTree<CommandSourceStack> tree() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            // Null until a tree has been built.
            return tree;
        }
        RootCommandNode<CommandSourceStack> liveRoot =
                server.getCommands().getDispatcher().getRoot();
        if (tree == null || tree.root() != liveRoot) {
            tree = CommandTree.build(liveRoot, ModAttribution::modOf, KnownValues::of);
            // Cached decisions may refer to the old tree.
            invalidate();
        }
        return tree;
    }
}

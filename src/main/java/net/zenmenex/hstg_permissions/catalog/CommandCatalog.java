package net.zenmenex.hstg_permissions.catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.zenmenex.hstg_permissions.rules.EntryProblems;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;
import net.zenmenex.hstg_permissions.tree.CommandTree;

/**
 * Everything the server knows about the game's commands, as one value.
 *
 * Built from the live tree on the server through {@link #of}, or directly through the constructor from its parts.
 */
public final class CommandCatalog {

    /**
     * The path is copied on construction, so a node cannot be changed through the caller's list.
     */
    public record Node(List<String> path, boolean value) {
        public Node {
            path = List.copyOf(path);
        }
    }

    private final List<Node> nodes;
    private final Map<String, String> rootMods;
    private final Map<String, String> aliasTargets;
    private final Set<List<String>> openValues;
    private final List<String> protectedPaths;
    private final Set<String> neverLockableMods;

    // every spelling a rule may legitimately carry: a node's main name plus any alias of it ("minecraft:experience"
    // and "minecraft:xp" both "exist", so a rule using either one passes the check)
    private final Set<List<String>> addressable = new HashSet<>();
    private final ProtectionRules protection;

    public CommandCatalog(List<Node> nodes, Map<String, String> rootMods, Map<String, String> aliasTargets,
                          Set<List<String>> openValues, List<String> protectedPaths, Set<String> neverLockableMods) {
        // Every part is copied into an immutable collection; the copy calls reject null elements.
        this.nodes = List.copyOf(nodes);
        this.rootMods = Map.copyOf(rootMods);
        this.aliasTargets = Map.copyOf(aliasTargets);
        this.openValues = Set.copyOf(openValues);
        this.protectedPaths = List.copyOf(protectedPaths);
        this.neverLockableMods = Set.copyOf(neverLockableMods);

        // Each listed path is indexed under every alias spelling of its root, so exists() is a
        // single set lookup.
        var groups = aliasGroups(aliasTargets);
        for (var node : nodes) {
            addressable.addAll(spellings(node.path(), groups));
        }
        this.protection = ProtectionRules.of(protectedPaths, neverLockableMods, Set.of());
    }

    /** Built from a command tree and the configured protected paths. */
    public static CommandCatalog of(CommandTree<?> tree, List<String> protectedPaths, Set<String> neverLockableMods) {
        var nodes = new ArrayList<Node>();
        tree.listed().forEach((path, value) -> nodes.add(new Node(path, value)));
        return new CommandCatalog(nodes, tree.rootMods(), tree.aliasTargets(), tree.openValues(),
                protectedPaths, neverLockableMods);
    }

    /** Every listed command. */
    public List<Node> nodes() {
        return nodes;
    }

    /** Command name -> mod that declares it. */
    public Map<String, String> rootMods() {
        return rootMods;
    }

    /** Alias root -> main root. */
    public Map<String, String> aliasTargets() {
        return aliasTargets;
    }

    /** Prefixes with open value positions. */
    public Set<List<String>> openValues() {
        return openValues;
    }

    public List<String> protectedPaths() {
        return protectedPaths;
    }

    public Set<String> neverLockableMods() {
        return neverLockableMods;
    }

    /**
     * ALL always exists. MOD exists when some root is declared by that mod. PATH exists when it is
     * addressable, or when everything but its last segment is an open-value prefix: with
     * ["gamemode"] open, ["gamemode","x"] passes.
     */
    public boolean exists(EntryPattern pattern) {
        return switch (pattern.kind()) {
            case ALL -> true;
            case MOD -> rootMods.containsValue(pattern.mod());
            case PATH -> addressable.contains(pattern.segments()) || pattern.segments().size() > 1
                    && openValues.contains(pattern.segments().subList(0, pattern.segments().size() - 1));
        };
    }

    /** The main spelling of {@code path} ("xp" → "experience"), or the path unchanged when it has no alias. */
    public List<String> canonical(List<String> path) {
        // The loop runs at most size() steps, so an alias cycle such as a→b, b→a stops instead of
        // spinning forever.
        if (path.isEmpty()) return path;
        var first = path.get(0);
        for (var i = aliasTargets.size(); i > 0 && aliasTargets.containsKey(first); i--) {
            first = aliasTargets.get(first);
        }
        // When the root has no alias, the caller's own list is returned unchanged.
        if (first.equals(path.get(0))) return path;
        var canonical = new ArrayList<>(path);
        canonical.set(0, first);
        return List.copyOf(canonical);
    }

    public String modOfRoot(String root) {
        // Roots missing from rootMods are reported as "unknown".
        return rootMods.getOrDefault(root, "unknown");
    }

    public SortedSet<String> mods() {
        // A fresh sorted copy, with each mod listed once.
        return new TreeSet<>(rootMods.values());
    }

    /** Problems in {@code entry}, ready to translate. */
    public List<EntryProblems.Problem> problems(PermissionEntry entry) {
        // The mod used in a problem report is taken from the pattern's first segment.
        return EntryProblems.check(entry, protection, this::exists,
                pattern -> modOfRoot(pattern.segments().get(0)));
    }

    /**
     * Merges each alias with its main name into one shared set, and every member maps to that same
     * set instance. xp→experience gives {experience, xp} under both keys; a later entry joining
     * either name merges the two groups and repoints all members.
     */
    private static Map<String, Set<String>> aliasGroups(Map<String, String> aliasTargets) {
        var groups = new HashMap<String, Set<String>>();
        aliasTargets.forEach((alias, main) -> {
            var group = new LinkedHashSet<String>();
            group.addAll(groups.getOrDefault(main, Set.of(main)));
            group.addAll(groups.getOrDefault(alias, Set.of(alias)));
            for (var name : group) {
                groups.put(name, group);
            }
        });
        return groups;
    }

    /**
     * The path must not be empty. The result holds the path itself plus one copy per group member
     * in the root position.
     */
    private static Set<List<String>> spellings(List<String> path, Map<String, Set<String>> groups) {
        var spellings = new LinkedHashSet<List<String>>();
        spellings.add(path);
        for (var root : groups.getOrDefault(path.get(0), Set.of())) {
            var respelled = new ArrayList<>(path);
            respelled.set(0, root);
            spellings.add(List.copyOf(respelled));
        }
        return spellings;
    }
}

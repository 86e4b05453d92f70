package net.zenmenex.hstg_permissions.tree;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.rules.EntryPattern;

/**
 * Read-only view of a brigadier command tree. It derives which addresses resolve to a node, how
 * addresses are notated (mod id, alias spellings), and which addresses can be listed.
 */
public final class CommandTree<S> {

    private final RootCommandNode<S> root;

    /** Mod id that contributed the node under this root, keyed by the lowercase root name. */
    private final Map<String, String> rootMods = new HashMap<>();

    /** Root names that redirect to one another (for example {@code energy} and {@code e}) and so form one subtree. */
    private final Map<String, Set<String>> aliasGroups = new HashMap<>();

    /**
     * Every path (a list of words: literals in lowercase, argument nodes in angle brackets) that leads
     * to a node. A single node may have several paths. The root is no key.
     */
    private final Map<CommandNode<S>, List<List<String>>> paths = new IdentityHashMap<>();

    /**
     * The node chain (without the root) that leads to a node from the root, recorded on the first visit.
     */
    private final Map<CommandNode<S>, List<CommandNode<S>>> chains = new IdentityHashMap<>();

    /** Nodes in the order they were first visited from the root (without the root itself). */
    private final List<CommandNode<S>> order = new ArrayList<>();

    /**
     * Every lowercase address (root up to the node, or up to a known argument value) that resolves
     * to the tree, including alias spellings.
     */
    private final Set<List<String>> addressable = new HashSet<>();

    /**
     * Addresses followed by an argument whose values are not enumerable, so any value may follow them.
     */
    private final Set<List<String>> openValues = new HashSet<>();

    /** Addresses of literals whose name contains a dot. */
    private final List<String> unaddressable = new ArrayList<>();

    /** Addresses without dots, mapped to whether the last word is an argument value; insertion order preserved. */
    private final Map<List<String>, Boolean> listed = new LinkedHashMap<>();

    /** {@code redirect alias -> main name} (for example {@code e -> energy}). */
    private final Map<String, String> aliasTargets = new HashMap<>();

    private CommandTree(RootCommandNode<S> root) {
        this.root = root;
    }

    public static <S> CommandTree<S> build(RootCommandNode<S> root,
                                           Function<CommandNode<S>, String> modOfRoot,
                                           Function<ArgumentType<?>, Collection<String>> knownValues) {
        CommandTree<S> tree = new CommandTree<>(root);
        for (CommandNode<S> child : root.getChildren()) {
            if (child instanceof LiteralCommandNode) {
                tree.rootMods.put(child.getName().toLowerCase(Locale.ROOT), modOfRoot.apply(child));
            }
        }
        tree.groupAliases();
        // Aliases must be grouped before the walk, because the walk stores every alias spelling of
        // each address through spellingsOf and would miss groups formed later.
        tree.walk(root, List.of(), List.of(), knownValues);
        return tree;
    }

    /**
     * Groups root literals that redirect to another root command (without further children), so that
     * {@code e gamemode} is also spelled as {@code energy gamemode} and vice versa.
     */
    private void groupAliases() {
        for (CommandNode<S> child : root.getChildren()) {
            CommandNode<S> target = child.getRedirect();
            // Only a childless literal whose redirect is the very root child of that name counts
            // as an alias; a redirect to the root or one with children of its own is left alone.
            if (!(child instanceof LiteralCommandNode) || target == null || target == root
                    || !child.getChildren().isEmpty() || root.getChild(target.getName()) != target) {
                continue;
            }
            String alias = child.getName().toLowerCase(Locale.ROOT);
            String main = target.getName().toLowerCase(Locale.ROOT);
            aliasTargets.put(alias, main);
            // Merges both existing groups and points every member at the new set, so e -> energy
            // followed by en -> energy gives one group {energy, e, en} for all three names.
            Set<String> group = new LinkedHashSet<>();
            group.addAll(aliasGroups.getOrDefault(main, Set.of(main)));
            group.addAll(aliasGroups.getOrDefault(alias, Set.of(alias)));
            for (String name : group) {
                aliasGroups.put(name, group);
            }
        }
    }

    private void walk(CommandNode<S> node, List<String> path, List<CommandNode<S>> chain,
                      Function<ArgumentType<?>, Collection<String>> knownValues) {
        for (CommandNode<S> child : node.getChildren()) {
            // Skipping nodes already on the current chain stops the recursion when a child is
            // reached again below itself.
            if (chain.contains(child)) {
                continue; // already on the current chain, do not descend twice
            }
            List<CommandNode<S>> childChain = append(chain, child);
            List<String> childPath;
            if (child instanceof LiteralCommandNode) {
                String literal = child.getName().toLowerCase(Locale.ROOT);
                childPath = append(path, literal);
                // A dotted literal is still addressable, but neither it nor anything below it is
                // listed.
                if (literal.contains(".")) {
                    unaddressable.add(String.join(" ", childPath));
                }
                // Literals below an argument placeholder are never addressable or listed; only
                // concrete words from the root count.
                if (!hasPlaceholder(childPath)) {
                    addressable.addAll(spellingsOf(childPath));
                    if (!hasDot(childPath)) {
                        // putIfAbsent keeps the first classification when a literal and an
                        // argument value share the same address.
                        listed.putIfAbsent(childPath, false);
                    }
                }
            } else {
                // An argument directly after a concrete address: its known values become addresses,
                // or, if it has none, the address is open for any value.
                if (!path.isEmpty() && !hasPlaceholder(path) && child instanceof ArgumentCommandNode<?, ?> argument) {
                    Collection<String> values = knownValues.apply(argument.getType());
                    // No known values means any word may follow this address, which exists checks
                    // through openValues.
                    if (values.isEmpty()) {
                        openValues.addAll(spellingsOf(path));
                    } else {
                        for (String value : values) {
                            List<String> valuePath = append(path, value.toLowerCase(Locale.ROOT));
                            addressable.addAll(spellingsOf(valuePath));
                            if (!hasDot(valuePath)) {
                                listed.putIfAbsent(valuePath, true);
                            }
                        }
                    }
                }
                // Argument nodes appear in the path as a placeholder
                childPath = append(path, "<" + child.getName() + ">");
            }
            // A node reached through several parents gets every path, but its place in the order
            // and its chain come only from the first visit.
            if (!paths.containsKey(child)) {
                order.add(child);
                chains.put(child, childChain);
            }
            paths.computeIfAbsent(child, n -> new ArrayList<>()).add(childPath);
            walk(child, childPath, childChain, knownValues);
        }
    }

    public RootCommandNode<S> root() {
        return root;
    }

    public List<CommandNode<S>> nodes() {
        return List.copyOf(order);
    }

    public List<CommandNode<S>> literals() {
        return order.stream().filter(n -> n instanceof LiteralCommandNode).toList();
    }

    public int literalCount() {
        return literals().size();
    }

    /** Node chain that leads to a node from the root (without the root itself, itself included). */
    public List<CommandNode<S>> chainTo(CommandNode<S> node) {
        // Nodes not visited from the root, the root included, yield a chain of just themselves.
        return chains.getOrDefault(node, List.of(node));
    }

    public Optional<List<String>> firstPath(CommandNode<S> node) {
        List<List<String>> nodePaths = paths.get(node);
        return nodePaths == null ? Optional.empty() : Optional.of(nodePaths.get(0));
    }

    /** Target of a node, notated with mod id and spelling variants. */
    public CommandTarget targetOf(CommandNode<S> node) {
        List<List<String>> nodePaths = paths.get(node);
        if (nodePaths == null) {
            throw new IllegalArgumentException("Node /" + node.getName() + " is not part of this tree.");
        }
        Set<List<String>> spellings = new LinkedHashSet<>();
        nodePaths.forEach(path -> spellings.addAll(spellingsOf(path)));
        // The mod id comes from the root word of the first recorded path.
        return new CommandTarget(modOf(nodePaths.get(0).get(0)), List.copyOf(spellings));
    }

    /** Target of an address, notated with mod id and spelling variants. */
    public CommandTarget targetFor(List<String> path) {
        List<String> lower = path.stream().map(s -> s.toLowerCase(Locale.ROOT)).toList();
        // An empty path fails on get(0); callers must pass at least one word.
        return new CommandTarget(modOf(lower.get(0)), List.copyOf(spellingsOf(lower)));
    }

    /**
     * Targets of a chat command as typed ("/energy gamemode 2"): words are matched against literals,
     * otherwise against the first argument child; a word that fits neither ends the parse. Redirects
     * without children are followed, and a redirect back to the root starts a new target. Input with
     * no matching first word gives the empty list.
     */
    public List<CommandTarget> targetsForInput(String commandInput) {
        String text = commandInput.startsWith("/") ? commandInput.substring(1) : commandInput;
        List<CommandTarget> targets = new ArrayList<>();
        List<String> path = new ArrayList<>();
        CommandNode<S> node = root;
        // Splitting an empty or blank input yields one empty word, which the check below turns
        // into an empty result.
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) {
                break; // empty input
            }
            // A childless redirect is followed only when the next word arrives, so a trailing
            // alias like "/e" stays its own target with its own spelling.
            if (node.getRedirect() != null && node.getChildren().isEmpty()) {
                if (node.getRedirect() == root && !path.isEmpty()) {
                    // redirect back to the root: the words so far form their own target
                    targets.add(targetFor(path));
                    path = new ArrayList<>();
                }
                node = node.getRedirect();
            }
            // Lookup is case-sensitive against the literal name; the word is kept as typed and
            // lowercased only in targetFor.
            CommandNode<S> literal = node.getChild(word);
            if (literal instanceof LiteralCommandNode) {
                path.add(word);
                node = literal;
            } else {
                // Only the first argument child is tried, so a word is never matched against a
                // second argument.
                CommandNode<S> argument = firstArgument(node);
                // The first word must match a root literal; a non-matching word after that ends
                // the parse and keeps what was matched so far.
                if (argument == null || path.isEmpty()) {
                    break;
                }
                path.add(word);
                node = argument;
            }
        }
        if (!path.isEmpty()) {
            targets.add(targetFor(path));
        }
        return targets;
    }

    /** Does this pattern exist in the address tree (mod: has a root command, path: resolves to an address/value). */
    public boolean exists(EntryPattern pattern) {
        return switch (pattern.kind()) {
            case ALL -> true;
            case MOD -> rootMods.containsValue(pattern.mod());
            // A value after an open address exists even if it is not enumerable.
            case PATH -> addressable.contains(pattern.segments())
                    || (pattern.segments().size() > 1
                        && openValues.contains(pattern.segments().subList(0, pattern.segments().size() - 1)));
        };
    }

    /**
     * Listed addresses without dots: true entries end in an argument value, false entries end in a
     * literal.
     */
    public Map<List<String>, Boolean> listed() {
        return Collections.unmodifiableMap(listed);
    }

    /** Root name → mod id. */
    public Map<String, String> rootMods() {
        return Map.copyOf(rootMods);
    }

    /** Redirect alias → main name (e.g. {@code e → energy}). */
    public Map<String, String> aliasTargets() {
        return Map.copyOf(aliasTargets);
    }

    /** Addresses that are followed by an argument without enumerable values. */
    public Set<List<String>> openValues() {
        return Set.copyOf(openValues);
    }

    /** Distinct mod ids of the root commands, sorted. */
    public Set<String> mods() {
        return new TreeSet<>(rootMods.values());
    }

    /** Lowercase addresses of literals whose name contains a dot. */
    public List<String> unaddressable() {
        return List.copyOf(unaddressable);
    }

    private String modOf(String rootName) {
        // Roots without a recorded mod, including alias spellings not in rootMods, map to
        // "unknown".
        return rootMods.getOrDefault(rootName, "unknown");
    }

    /** All spellings of a (lowercase) address: the path itself and every grouped alias spelling of the root. */
    private Set<List<String>> spellingsOf(List<String> path) {
        Set<List<String>> spellings = new LinkedHashSet<>();
        spellings.add(path);
        // The group contains the root name itself, so that spelling repeats and the set drops it;
        // the path must not be empty.
        for (String alias : aliasGroups.getOrDefault(path.get(0), Set.of())) {
            spellings.add(replaceFirst(path, alias));
        }
        return spellings;
    }

    private CommandNode<S> firstArgument(CommandNode<S> node) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) {
                return child;
            }
        }
        return null;
    }

    private static boolean hasDot(List<String> path) {
        for (String segment : path) {
            if (segment.contains(".")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPlaceholder(List<String> path) {
        for (String segment : path) {
            if (segment.startsWith("<")) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> append(List<T> list, T next) {
        List<T> result = new ArrayList<>(list.size() + 1);
        result.addAll(list);
        result.add(next);
        // The immutable copy keeps stored paths and chains unchanged while they serve as map and
        // set keys.
        return List.copyOf(result);
    }

    private static List<String> replaceFirst(List<String> path, String first) {
        List<String> result = new ArrayList<>(path);
        result.set(0, first);
        return List.copyOf(result);
    }
}

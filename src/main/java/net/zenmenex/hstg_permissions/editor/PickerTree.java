package net.zenmenex.hstg_permissions.editor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.rules.EntryPattern;

/**
 * The rows of the editor's command tree, built from a command catalog.
 *
 * <p>An empty query lists all mods, expanded as requested; {@code @word} lists
 * only mods whose name contains the word. Any other query offers the typed entry
 * itself (when it parses and either exists or looks like an entry) and shows every
 * path containing the query, with its ancestors forced open.
 */
public final class PickerTree {

    private final CommandCatalog catalog;
    /** Direct children of each path. */
    private final Map<List<String>, List<List<String>>> children = new HashMap<>();
    /** Root paths per mod; minecraft first, the rest by name. */
    private final Map<String, List<List<String>>> rootsByMod = new LinkedHashMap<>();
    /** Paths the catalog marks as values. */
    private final Set<List<String>> values = new HashSet<>();

    public PickerTree(CommandCatalog catalog) {
        this.catalog = catalog;
        Map<String, List<List<String>>> roots = new HashMap<>();
        for (CommandCatalog.Node node : catalog.nodes()) {
            List<String> path = node.path();
            if (node.value()) values.add(path);
            if (path.size() == 1) {
                // Roots are grouped under the mod that owns the root word, not under a prefix of
                // the path.
                roots.computeIfAbsent(catalog.modOfRoot(path.get(0)), mod -> new ArrayList<>())
                        .add(path);
            } else {
                // The parent key is a subList view. Map lookup works with any list of equal
                // content, since lists compare by elements.
                children.computeIfAbsent(path.subList(0, path.size() - 1),
                        parent -> new ArrayList<>()).add(path);
            }
        }
        // false sorts before true, so minecraft comes first and the other mods follow
        // alphabetically. Roots in each mod are then sorted by their word.
        roots.keySet().stream()
                .sorted(Comparator.<String, Boolean>comparing(mod -> !mod.equals("minecraft"))
                        .thenComparing(mod -> mod))
                .forEach(mod -> {
                    List<List<String>> list = new ArrayList<>(roots.get(mod));
                    list.sort(Comparator.comparing(root -> root.get(0)));
                    rootsByMod.put(mod, list);
                });
    }

    public List<PickerRow> rows(Set<String> expanded, String query) {
        String q = TypedPath.normalizeQuery(query);
        List<PickerRow> out = new ArrayList<>();
        if (q.isEmpty() || q.startsWith("@")) {
            String modFilter = q.isEmpty() ? "" : q.substring(1);
            // The `*` row appears only without a mod filter.
            if (modFilter.isEmpty()) out.add(new PickerRow(PickerRow.Kind.ALL, "*", "*", 0,
                    false, false, null, 0, true, false));
            rootsByMod.forEach((mod, roots) -> {
                // An empty filter is contained in every mod name, so all mods are listed.
                if (!mod.contains(modFilter)) return;
                // Expansion is keyed by the row's entry text, e.g. "minecraft.*" for a mod and
                // "minecraft.gamerule" for a command.
                boolean open = expanded.contains(mod + ".*");
                out.add(new PickerRow(PickerRow.Kind.MOD, mod + ".*", mod, 0,
                        true, open, null, roots.size(), true, false));
                if (open) for (List<String> root : roots) {
                    addBranch(out, mod, root, 1, expanded, false,
                            path -> true, path -> false);
                }
            });
            return out;
        }

        // Offer the typed text as an entry of its own when it parses, and either
        // exists in the catalog or is written like an entry.
        if (EntryPattern.parse(q).isPresent()) {
            // The resolved form is used as the row's entry and label, and existence is checked on
            // it, not on the typed text.
            String resolved = TypedPath.resolve(q, catalog);
            boolean found = EntryPattern.parse(resolved)
                    .map(catalog::exists).orElse(false);
            if (found || TypedPath.looksLikeEntry(q)) {
                out.add(new PickerRow(PickerRow.Kind.TYPED, resolved, resolved, 0,
                        false, false, null, 0, found, false));
            }
        }
        // Every path containing the query, plus all its ancestors; ancestors that
        // do not contain it themselves are marked as context rows.
        Set<List<String>> shown = new HashSet<>();
        for (CommandCatalog.Node node : catalog.nodes()) {
            // Matching is on the dotted path without the mod. For example, "give" matches the path
            // [effect, give] as "effect.give".
            if (!String.join(".", node.path()).contains(q)) continue;
            // Every prefix is added so a hit deep in the tree keeps all its ancestors visible.
            for (int size = 1; size <= node.path().size(); size++) {
                shown.add(node.path().subList(0, size));
            }
        }
        rootsByMod.forEach((mod, roots) -> {
            List<List<String>> hits = roots.stream()
                    .filter(shown::contains).toList();
            if (hits.isEmpty()) return;
            // The header is always open and marked as context. Its count is all of the mod's
            // roots, not just the hits.
            out.add(new PickerRow(PickerRow.Kind.MOD, mod + ".*", mod, 0,
                    true, true, null, roots.size(), true, true));
            for (List<String> root : hits) {
                // Forced open, so the expanded set is ignored. Only shown paths are kept, and
                // ancestors not containing the query are marked as context.
                addBranch(out, mod, root, 1, expanded, true, shown::contains,
                        path -> !String.join(".", path).contains(q));
            }
        });
        return out;
    }

    private void addBranch(List<PickerRow> out, String mod, List<String> path, int depth,
            Set<String> expanded, boolean forceOpen, Predicate<List<String>> keep,
            Predicate<List<String>> isContext) {
        List<List<String>> kids = children.getOrDefault(path, List.of());
        String entry = mod + "." + String.join(".", path);
        // A row without children is never open, even if listed as expanded.
        boolean open = !kids.isEmpty() && (forceOpen || expanded.contains(entry));
        PickerRow.Kind kind = values.contains(path) ? PickerRow.Kind.VALUE : PickerRow.Kind.COMMAND;
        // Only root words can carry an alias target.
        String aliasOf = path.size() == 1 ? catalog.aliasTargets().get(path.get(0)) : null;
        out.add(new PickerRow(kind, entry, path.get(path.size() - 1), depth,
                !kids.isEmpty(), open, aliasOf, 0, true, isContext.test(path)));
        if (!open) return;
        for (List<String> kid : kids) {
            // The keep filter applies to children only. The caller has already filtered the
            // branch's root.
            if (keep.test(kid)) addBranch(out, mod, kid, depth + 1, expanded,
                    forceOpen, keep, isContext);
        }
    }
}

package net.zenmenex.hstg_permissions.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.rules.EntryPattern;

/**
 * Turns text typed into the picker search into an entry as it would be written
 * in the config.
 */
public final class TypedPath {

    private TypedPath() {}

    /**
     * Lower-cases the text and resolves it against the catalog: a root command
     * word written without its mod gets the mod prefix, a bare mod name becomes
     * {@code mod.*}. Anything that does not resolve is returned as typed.
     */
    public static String resolve(String raw, CommandCatalog catalog) {
        String text = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        // Longer than two, so a lone ".*" is not stripped to empty text.
        if (text.length() > 2 && text.endsWith(".*")) {
            String stripped = text.substring(0, text.length() - 2);
            // A known mod written as "mod.*" is kept as typed.
            if (!stripped.contains(".") && catalog.mods().contains(stripped)) {
                return text;                          // a whole known mod
            }
            String resolved = resolvePlain(stripped, catalog);
            // The stripped form is used only if it names an existing path under its own mod.
            // Otherwise the typed text with ".*" is returned.
            return names(resolved, catalog) ? resolved : text;
        }
        return resolvePlain(text, catalog);
    }

    /** Trims and lower-cases the query; unless it starts with {@code @}, drops a
     *  leading slash and turns whitespace into dots. */
    public static String normalizeQuery(String query) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        // An `@` query keeps its text so the mod filter is not altered.
        if (text.startsWith("@")) return text;
        if (text.startsWith("/")) text = text.substring(1);
        // "/gamerule keepinventory" becomes "gamerule.keepinventory".
        return text.replaceAll("\\s+", ".");
    }

    /** Whether the query is written like an entry: containing a dot or {@code *}
     *  and parsing as one. */
    public static boolean looksLikeEntry(String query) {
        String text = normalizeQuery(query);
        if (text.isEmpty() || text.startsWith("@")) return false;
        // A single plain word is never treated as an entry here, even if it parses.
        if (!text.contains(".") && !text.contains("*")) return false;
        return EntryPattern.parse(text).isPresent();
    }

    /** Whether the entry is a path that exists in the catalog under its own mod. */
    private static boolean names(String entry, CommandCatalog catalog) {
        return EntryPattern.parse(entry)
                .filter(p -> p.kind() == EntryPattern.Kind.PATH)
                .map(p -> catalog.exists(p)
                        && catalog.modOfRoot(p.segments().get(0)).equals(p.mod()))
                .orElse(false);
    }

    private static String resolvePlain(String text, CommandCatalog catalog) {
        Optional<EntryPattern> parsed = EntryPattern.parse(text);
        if (parsed.isEmpty()) return text;
        EntryPattern pattern = parsed.get();
        return switch (pattern.kind()) {
            case ALL -> "*";
            case MOD -> {
                // Text already written as "mod.*" is kept.
                if (text.endsWith(".*")) yield text;
                // A single word: a known root command gets its mod prefix, a known
                // mod name becomes the whole mod.
                String word = pattern.mod();
                // A known root command takes precedence over a mod of the same name.
                yield catalog.rootMods().containsKey(word)
                    ? catalog.modOfRoot(word) + "." + word
                    : catalog.mods().contains(word) ? word + ".*" : text;
            }
            case PATH -> {
                // A path that already exists under the mod owning its root is kept as typed.
                if (catalog.exists(pattern)
                        && catalog.modOfRoot(pattern.segments().get(0)).equals(pattern.mod())) {
                    yield text;
                }
                // The first word may be a root command written without its mod
                // prefix; treat the whole text as the command path.
                List<String> whole = new ArrayList<>();
                whole.add(pattern.mod());
                whole.addAll(pattern.segments());
                EntryPattern asCommand = new EntryPattern(
                    EntryPattern.Kind.PATH, "", List.copyOf(whole));
                // "gamerule.keepinventory" becomes "<owner>.gamerule.keepinventory" when gamerule
                // is a known root and the full path exists. Otherwise the text is returned
                // unchanged.
                yield catalog.rootMods().containsKey(pattern.mod()) && catalog.exists(asCommand)
                    ? catalog.modOfRoot(pattern.mod()) + "." + String.join(".", whole) : text;
            }
        };
    }
}

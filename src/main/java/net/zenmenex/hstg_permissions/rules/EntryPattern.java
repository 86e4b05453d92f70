package net.zenmenex.hstg_permissions.rules;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One entry from the config, read far enough to be judged against a command.
 * <p>
 * An entry is a path of words. The first word names the mod, the rest the subcommand.
 * <p>
 * A command can be called in more than one way. {@code /tp} and {@code /teleport} run the same thing, and so do {@code /v}
 * and {@code /simplevoicechat:voicechat}. A path reaches every one of those ways on its own, without the list having to
 * name each of them.
 * <p>
 * The rules for the parts:
 * <ul>
 *     <li>{@code *} on its own matches every command.</li>
 *     <li>{@code mod} and {@code mod.*} match every command of the mod.</li>
 *     <li>{@code mod.word} matches every command whose spelling starts with those words, and everything below it.</li>
 * </ul>
 * A word may not be empty, contain a space, or contain a wildcard of its own.
 *
 * @see CommandTarget Every way to call the command an entry is checked against.
 */
public record EntryPattern(Kind kind, String mod, List<String> segments) {
    /**
     * How far an entry reaches.
     */
    public enum Kind {
        /**
         * Every command. {@code mod} and {@code segments} are unused.
         */
        ALL,

        /**
         * Every command of one mod. {@code mod} is set, {@code segments} is empty.
         */
        MOD,

        /**
         * Two words or more. {@code mod} is the first word and {@code segments} the rest.
         */
        PATH
    }

    /**
     * Keyed on the raw line before trimming, so " a.b" and "a.b" are separate keys. Failed reads
     * are stored too. Nothing is ever removed.
     */
    private static final Map<String, Optional<EntryPattern>> PARSED = new ConcurrentHashMap<>();

    /**
     * Reads an entry. Remembers what it read, including lines that are not entries.
     *
     * @param raw The line as it stands in the config.
     * @return The pattern, or an empty value when the line is not an entry. Never falls back to matching everything.
     */
    public static Optional<EntryPattern> parse(String raw) {
        // A ConcurrentHashMap takes no null key, so null is answered before the cache.
        if (raw == null) {
            return Optional.empty();
        }
        return PARSED.computeIfAbsent(raw, EntryPattern::read);
    }

    private static Optional<EntryPattern> read(String raw) {
        String text = raw.trim().toLowerCase(Locale.ROOT);

        if (text.equals("*")) {
            return Optional.of(new EntryPattern(Kind.ALL, null, List.of()));
        }

        // .* is cut once. a.b.* reads the same as a.b. A bare .* becomes empty and is turned down
        // below.
        if (text.endsWith(".*")) {
            text = text.substring(0, text.length() - 2);
        }

        if (text.isEmpty()) {
            return Optional.empty();
        }

        // Limit -1 keeps trailing empty parts, so "a." or "a..b" give an empty word and fail
        // instead of being shortened.
        List<String> parts = List.of(text.split("\\.", -1));

        // A wildcard, an empty word or a spaced word is not how the config expects an entry.
        for (String part : parts) {
            if (part.isEmpty() || part.contains("*") || part.contains(" ")) {
                return Optional.empty();
            }
        }

        // A single word is a whole mod, the same as mod.*.
        if (parts.size() == 1) {
            return Optional.of(new EntryPattern(Kind.MOD, parts.get(0), List.of()));
        }

        return Optional.of(new EntryPattern(Kind.PATH, parts.get(0), parts.subList(1, parts.size())));
    }

    /**
     * @return The entry in its written form.
     */
    public String text() {
        return switch (kind) {
            case ALL -> "*";
            // A MOD entry is always written back as mod.*, even when typed as mod.
            case MOD -> mod + ".*";
            case PATH -> mod + "." + String.join(".", segments);
        };
    }

    /**
     * @return How precisely the entry points at one place. Higher beats lower in the resolver.
     */
    public int specificity() {
        // Example: * scores 0, mod 1, mod.tp 2, mod.gamemode.creative 3.
        return switch (kind) {
            case ALL -> 0;
            case MOD -> 1;
            case PATH -> 1 + segments.size();
        };
    }

    /**
     * @param target The command to check, in every way a player could call it.
     * @return True when the entry reaches up to the command in at least one of its ways.
     */
    public boolean matches(CommandTarget target) {
        return switch (kind) {
            case ALL -> true;
            // MOD looks at the target's mod only, never at its spellings.
            case MOD -> mod.equals(target.mod());
            // PATH never looks at the mod. minecraft.tp reaches any target spelled tp, whatever
            // mod it names.
            case PATH -> target.spellings().stream().anyMatch(this::isPrefixOf);
        };
    }

    /**
     * @param target The command to check.
     * @return True only when the entry reaches strictly below the command in at least one of its ways.
     */
    public boolean isStrictlyBelow(CommandTarget target) {
        if (kind != Kind.PATH) {
            return false;
        }
        // Example: segments [gamemode, creative] are strictly below spelling [gamemode]. Equal
        // length never counts.
        return target.spellings().stream().anyMatch(spelling ->
                segments.size() > spelling.size() && segments.subList(0, spelling.size()).equals(spelling));
    }

    private boolean isPrefixOf(List<String> spelling) {
        // Example: segments [gamemode] reach spelling [gamemode, creative], since an entry covers
        // everything below it.
        return spelling.size() >= segments.size() && spelling.subList(0, segments.size()).equals(segments);
    }
}

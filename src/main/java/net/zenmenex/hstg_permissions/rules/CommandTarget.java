package net.zenmenex.hstg_permissions.rules;

import java.util.List;
import java.util.Locale;

/**
 * One command in everything it can be called by.
 * <p>
 * A command has more than one name. {@code /tp} and {@code /teleport} run the same thing, and so do {@code /v} and
 * {@code /simplevoicechat:voicechat}. Every word a player could type comes through in {@code spellings}.
 * <p>
 * The resolver does the judging. An entry is in the right place when its path comes before any one of the spellings.
 *
 * @param mod       The mod the command comes from, as one lower-case word.
 * @param spellings Every way to call the command. At least one. Each spelling needs at least one word.
 */
public record CommandTarget(String mod, List<List<String>> spellings) {
    public CommandTarget {
        // A null mod becomes empty. Lower-casing with Locale.ROOT keeps matching the same whatever
        // the server's locale.
        mod = mod == null ? "" : mod.toLowerCase(Locale.ROOT);

        if (spellings.isEmpty()) {
            throw new IllegalArgumentException("A command target needs a spelling.");
        }

        // Words are lower-cased because EntryPattern lower-cases entries too. Otherwise /TP would
        // not meet tp.
        spellings = spellings.stream()
                .map(spelling -> spelling.stream()
                        .map(word -> word.toLowerCase(Locale.ROOT))
                        .toList()
                )
                .toList();

        // Checked after mapping. An empty spelling would break isNeverLockable, which reads the
        // first word.
        for (List<String> spelling : spellings) {
            if (spelling.isEmpty()) {
                throw new IllegalArgumentException("A command target needs at least one word.");
            }
        }
    }

    /**
     * @param mod      The mod the command comes from.
     * @param spelling The words to call it.
     * @return A target with exactly one spelling.
     */
    public static CommandTarget of(String mod, String... spelling) {
        return new CommandTarget(mod, List.of(List.of(spelling)));
    }

    /**
     * @return The first spelling, joined by dots. Only for messages and reports.
     */
    public String key() {
        // Example: mod minecraft, spelling [gamemode, creative] gives minecraft:gamemode.creative.
        return mod + ":" + String.join(".", spellings.get(0));
    }
}

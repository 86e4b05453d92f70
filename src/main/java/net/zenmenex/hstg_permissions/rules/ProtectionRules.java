package net.zenmenex.hstg_permissions.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * The rules that keep {@link Resolver} honest.
 * <ul>
 *     <li>PROTECTED commands can be taken away by a stage, but a stage never gives them. They keep Minecraft's own
 *     operator check.</li>
 * <li>NEVER LOCKABLE is a command a stage can give but never take away. The commands of History Stages and
 * HSTG: Permissions, and everything under {@code history}.</li>
 * </ul>
 * <p>
 * The PROTECTED list only ever holds paths.
 *
 * @see EntryPattern
 */
public record ProtectionRules(List<EntryPattern> protectedPaths, Set<String> neverLockableMods) {
    /**
     * The default protected commands.
     */
    public static final List<String> DEFAULT_PROTECTED = List.of(
            "op", "deop",
            "stop", "ban", "ban-ip", "pardon", "pardon-ip", "whitelist",
            "execute", "reload",
            "save-off", "save-all",
            "debug", "perf", "jfr",
            "publish", "transfer",
            "history"
    );

    /**
     * The mods a stage can never take anything away from.
     */
    public static final Set<String> NEVER_LOCKABLE_MODS = Set.of(
            "historystages",
            "hstg_permissions"
    );

    /**
     * Command roots a stage can never take anything away from, whatever mod they are said to belong to.
     */
    public static final Set<String> NEVER_LOCKABLE_ROOTS = Set.of("history");

    /**
     * The rules from the config. Entries that do not read as a command path are dropped here; {@link #unusable} names
     * them.
     *
     * @param configured    The PROTECTED entries from the config.
     * @param neverLockableMods The mods from the NEVER LOCKABLE list.
     * @param knownModIds   The mods that are loaded. An entry that starts with one of them has that word cut off.
     */
    public static ProtectionRules of(Collection<String> configured, Set<String> neverLockableMods, Set<String> knownModIds) {
        List<EntryPattern> paths = new ArrayList<>();
        for (String entry : configured) {
            parse(entry, knownModIds).ifPresent(paths::add);
        }
        // The copies make the rules unmodifiable. Set.copyOf throws on a null mod.
        return new ProtectionRules(List.copyOf(paths), Set.copyOf(neverLockableMods));
    }

    /**
     * {@link #of} with only Minecraft known.
     */
    public static ProtectionRules of(Collection<String> configured, Set<String> neverLockableMods) {
        // Example: minecraft.op reads as op. The first word of any other mod is kept as part of
        // the path.
        return of(configured, neverLockableMods, Set.of("minecraft"));
    }

    /**
     * @return The entries the rules cannot take in.
     */
    public static List<String> unusable(Collection<String> configured, Set<String> knownModIds) {
        List<String> unusable = new ArrayList<>();
        for (String entry : configured) {
            if (parse(entry, knownModIds).isEmpty()) {
                unusable.add(entry);
            }
        }
        return unusable;
    }

    private static Optional<EntryPattern> parse(String entry, Set<String> knownModIds) {
        // Null and blank entries count as unusable rather than failing.
        if (entry == null || entry.isBlank()) {
            return Optional.empty();
        }
        String text = entry.trim().toLowerCase(Locale.ROOT);
        int dot = text.indexOf('.');
        // dot > 0 leaves an entry that starts with a dot uncut. Example with minecraft known:
        // minecraft.gamemode.creative becomes gamemode.creative.
        if (dot > 0 && knownModIds.contains(text.substring(0, dot))) {
            text = text.substring(dot + 1);
        }
        // The any. prefix turns the whole text into segments. PATH matching ignores the mod, so
        // the placeholder never counts. Example: op becomes any.op, segments [op]. A bare * reads
        // as the mod any and is dropped.
        return EntryPattern.parse("any." + text).filter(it -> it.kind() == EntryPattern.Kind.PATH);
    }

    /**
     * @param target The command about to run, every word it can be called by.
     * @return True when any PROTECTED path points at it in any of those words.
     */
    public boolean isProtected(CommandTarget target) {
        for (EntryPattern path : protectedPaths) {
            if (path.matches(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param target The command, every word it can be called by.
     * @return True when a stage can grant the command but not take it away. History Stages' and this mod's own commands,
     * however they are called.
     */
    public boolean isNeverLockable(CommandTarget target) {
        // The target's mod is compared as given. EntryProblems passes the mod a command really
        // comes from, when known.
        if (neverLockableMods.contains(target.mod())) {
            return true;
        }
        for (List<String> spelling : target.spellings()) {
            // Only the first word counts, so history and everything below it can never be locked,
            // under any mod and in any spelling.
            if (NEVER_LOCKABLE_ROOTS.contains(spelling.get(0))) {
                return true;
            }
        }
        return false;
    }
}

package net.zenmenex.hstg_permissions.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Checks a single entry against the rules.
 * <p>
 * Each problem names what about the entry cannot work as it reads.
 *
 * @see ProtectionRules
 */
public final class EntryProblems {
    /**
     * How much a problem deserves attention.
     */
    public enum Level {
        /** The entry fails and should not be saved as it stands. */
        ERROR,

        /** Something about the entry can not show up as it reads. Saving it is a decision. */
        WARN
    }

    /**
     * The cause of a problem.
     */
    public enum Kind {
        /** The entry is not a command path. */
        BAD_PATH,

        /** The entry is on the protected list. */
        PROTECTED,

        /** The entry belongs to History Stages or HSTG: Permissions. A stage can give the command but can never take it away. */
        NEVER_LOCKABLE,

        /** The entry names a command a stage can neither give nor take. */
        ALWAYS_VANILLA,

        /** Nothing called that exists on this server. */
        NOT_FOUND
    }

    /**
     * @param level   How much it matters.
     * @param kind    What is wrong.
     * @param message A sentence the admin can act on.
     */
    public record Problem(Level level, Kind kind, String message) {
    }

    private EntryProblems() {
    }

    /**
     * Checks an entry. NEVER LOCKABLE and PROTECTED are different findings. The first says a stage can never take the
     * command away, the second says whoever holds the stage still needs to be an operator.
     *
     * @param entry    The entry to check.
     * @param rules    The rules the entry meets on this server.
     * @param exists   Asks whether the command exists on the server. Null skips the check.
     * @param realModOf Asks what mod a command really comes from. Null keeps the mod the entry names.
     * @return The problems, empty when there are none.
     */
    public static List<Problem> check(PermissionEntry entry, ProtectionRules rules,
                                      @Nullable Predicate<EntryPattern> exists, @Nullable Function<EntryPattern, String> realModOf) {
        List<Problem> problems = new ArrayList<>();
        // valueOf turns a null command into the text "null" for the messages.
        String command = String.valueOf(entry.command());
        Optional<EntryPattern> pattern = entry.pattern();

        if (pattern.isEmpty()) {
            problems.add(new Problem(Level.ERROR, Kind.BAD_PATH,
                    "'" + command + "' is not a command path. Write it like minecraft.gamemode.creative, mod.* or *."));
            // Without a pattern nothing else can be judged, so a bad path gets this error alone.
            return problems;
        }

        EntryPattern read = pattern.get();

        // Judge never-lockable against the mod the command really comes from, when that is known.
        String lockMod = read.mod();
        if (read.kind() == EntryPattern.Kind.PATH && realModOf != null) {
            String real = realModOf.apply(read);
            // A null or "unknown" answer keeps the mod the entry names.
            if (real != null && !real.equals("unknown")) {
                lockMod = real;
            }
        }

        // Entries without a path get a placeholder spelling.
        CommandTarget named = new CommandTarget(
                read.mod(), List.of(read.kind() == EntryPattern.Kind.PATH ? read.segments() : List.of("*")));

        // The * placeholder exists because CommandTarget turns down an empty spelling. Only PATH
        // entries can be PROTECTED. Protection uses the named mod, never-lockable the real one.
        boolean isProtected = read.kind() == EntryPattern.Kind.PATH && rules.isProtected(named);
        boolean neverLockable = read.kind() != EntryPattern.Kind.ALL
                && rules.isNeverLockable(new CommandTarget(lockMod, named.spellings()));

        // Both at once give one ALWAYS_VANILLA warning, not two.
        if (isProtected && neverLockable) {
            problems.add(new Problem(Level.WARN, Kind.ALWAYS_VANILLA,
                    "'" + command + "' can neither be given nor taken by a stage. It always keeps Minecraft's own operator check."));
        } else if (isProtected) {
            problems.add(new Problem(Level.WARN, Kind.PROTECTED,
                    "'" + command + "' is on the protected list. A stage can take it away, but whoever has the stage still needs to be an operator."));
        } else if (neverLockable) {
            problems.add(new Problem(Level.WARN, Kind.NEVER_LOCKABLE,
                    "'" + command + "' belongs to History Stages or HSTG: Permissions. A stage can give it, but never take it away."));
        }

        // Runs even after a protection warning, so one entry can carry two problems. Only BAD_PATH
        // is an ERROR.
        if (exists != null && !exists.test(read)) {
            problems.add(new Problem(Level.WARN, Kind.NOT_FOUND,
                    "No command '" + command + "' on this server. A typo, or the mod is not installed. The entry stays and works once the command exists."));
        }

        return problems;
    }
}

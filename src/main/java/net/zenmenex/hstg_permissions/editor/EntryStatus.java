package net.zenmenex.hstg_permissions.editor;

import java.util.List;
import java.util.Set;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.rules.EntryProblems;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;

import org.jetbrains.annotations.Nullable;

/**
 * The problem shown for an entry's row: the first error, otherwise the first
 * warning, otherwise none. Without a catalog, only checks that need no known
 * commands are run.
 */
public record EntryStatus(@Nullable EntryProblems.Problem problem) {

    /**
     * Empty rules, so that without a catalog no command is treated as protected or known.
     */
    private static final ProtectionRules NOTHING_KNOWN =
            new ProtectionRules(List.of(), Set.of());

    public static EntryStatus of(PermissionEntry entry, @Nullable CommandCatalog catalog) {
        List<EntryProblems.Problem> problems = catalog == null
                ? EntryProblems.check(entry, NOTHING_KNOWN, null, null)
                : catalog.problems(entry);
        // Errors are searched across the whole list first. If there are none, the first problem is
        // shown, which is then a warning.
        for (EntryProblems.Problem problem : problems) {
            if (problem.level() == EntryProblems.Level.ERROR) return new EntryStatus(problem);
        }
        return new EntryStatus(problems.isEmpty() ? null : problems.get(0));
    }

    public @Nullable EntryProblems.Level level() {
        return problem == null ? null : problem.level();
    }
}

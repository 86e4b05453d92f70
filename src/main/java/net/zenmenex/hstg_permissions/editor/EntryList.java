package net.zenmenex.hstg_permissions.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;

/**
 * The editable list of command entries the editor works on.
 */
public final class EntryList {

    public enum Change { ADDED, REMOVED }

    /** How a row relates to the listed entries: listed itself, or covered by a
     *  broader listed entry. */
    public enum Mark { DIRECT, INHERITED }

    /**
     * Entries are kept as raw strings in the order they were added. PermissionEntry objects are
     * built fresh on every read.
     */
    private final List<String> commands = new ArrayList<>();
    /** Maps a path to its canonical spelling. Identity until set. */
    private UnaryOperator<List<String>> canonical = UnaryOperator.identity();

    /**
     * Used only when comparing PATH entries in sameTarget and covers. Mod and wildcard entries are
     * compared as written.
     */
    public void setSpellings(UnaryOperator<List<String>> canonical) {
        this.canonical = canonical;
    }

    public void load(List<PermissionEntry> entries) {
        commands.clear();
        for (PermissionEntry entry : entries) {
            commands.add(entry.command());
        }
    }

    public List<PermissionEntry> toEntries() {
        List<PermissionEntry> entries = new ArrayList<>(commands.size());
        for (String command : commands) {
            entries.add(new PermissionEntry(command));
        }
        return entries;
    }

    /** The live list itself, not a copy. */
    public List<String> commands() {
        return commands;
    }

    public int size() {
        return commands.size();
    }

    public PermissionEntry entryAt(int index) {
        return new PermissionEntry(commands.get(index));
    }

    public void removeAt(int index) {
        // An out-of-range index is ignored rather than thrown.
        if (index < 0 || index >= commands.size()) return;
        commands.remove(index);
    }

    /** Adds the entry, or removes the listed entry with the same target. */
    public Change pick(String command) {
        int index = indexOfSame(command);
        if (index < 0) {
            commands.add(command);
            return Change.ADDED;
        }
        removeAt(index);
        return Change.REMOVED;
    }

    /** How this row relates to the listed entries, if at all. */
    public Optional<Mark> markFor(String rowEntry) {
        Optional<EntryPattern> row = EntryPattern.parse(rowEntry);
        if (row.isEmpty()) return Optional.empty();
        boolean inherited = false;
        for (String command : commands) {
            Optional<EntryPattern> entry = EntryPattern.parse(command);
            // Listed entries that do not parse are skipped and never mark a row.
            if (entry.isEmpty()) continue;
            // A direct match returns at once, even if a broader entry earlier in the list already
            // set inherited.
            if (sameTarget(entry.get(), row.get())) return Optional.of(Mark.DIRECT);
            if (covers(entry.get(), row.get())) inherited = true;
        }
        return inherited ? Optional.of(Mark.INHERITED) : Optional.empty();
    }

    private int indexOfSame(String command) {
        Optional<EntryPattern> wanted = EntryPattern.parse(command);
        for (int i = 0; i < commands.size(); i++) {
            Optional<EntryPattern> have = EntryPattern.parse(commands.get(i));
            // A command that does not parse can only match a listed entry with exactly the same
            // text.
            if (wanted.isPresent()
                    ? have.isPresent() && sameTarget(have.get(), wanted.get())
                    : commands.get(i).equals(command)) {
                return i;
            }
        }
        return -1;
    }

    private boolean sameTarget(EntryPattern a, EntryPattern b) {
        if (a.kind() != b.kind()) return false;
        return switch (a.kind()) {
            // Any two wildcard entries are the same target.
            case ALL -> true;
            case MOD -> a.mod().equals(b.mod());
            case PATH -> canonical.apply(a.segments()).equals(canonical.apply(b.segments()));
        };
    }

    /** Whether {@code above} reaches further than {@code below} and so governs it. */
    private boolean covers(EntryPattern above, EntryPattern below) {
        return switch (above.kind()) {
            // `*` covers every mod and path entry, but not another `*`.
            case ALL -> below.kind() != EntryPattern.Kind.ALL;
            // A mod entry covers only paths of that mod, never another mod entry.
            case MOD -> below.kind() == EntryPattern.Kind.PATH && above.mod().equals(below.mod());
            case PATH -> below.kind() == EntryPattern.Kind.PATH
                    && isBelow(canonical.apply(above.segments()), canonical.apply(below.segments()));
        };
    }

    /** Whether {@code below} is a proper descendant of {@code above} in the tree. */
    private static boolean isBelow(List<String> above, List<String> below) {
        // [a] is above [a, b], but [a] is not above [a]. Equal paths are handled by sameTarget
        // instead.
        return below.size() > above.size() && below.subList(0, above.size()).equals(above);
    }
}

package net.zenmenex.hstg_permissions.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.zenmenex.hstg_permissions.rules.ProtectionRules;

/**
 * A working copy of the protected entries: a three-state selection where a
 * listed entry also covers every path below it.
 */
public final class ProtectedSelection {

    public enum State { ON, COVERED, OFF }

    /** How many of a mod's root words are selected: all, some or none. */
    public enum ModState { ALL, SOME, NONE }

    /**
     * Kept as written. Comparisons go through the canonical spelling of each entry's dotted parts.
     */
    private final List<String> entries = new ArrayList<>();

    public ProtectedSelection(Collection<String> entries) {
        this.entries.addAll(entries);
    }

    public List<String> entries() {
        return List.copyOf(entries);
    }

    /** Maps a path to its canonical spelling before comparing. Identity until set. */
    private UnaryOperator<List<String>> canonical = UnaryOperator.identity();

    public void setSpellings(UnaryOperator<List<String>> canonical) {
        this.canonical = canonical;
    }

    public State state(List<String> path) {
        List<String> wanted = canonical.apply(path);
        if (indexOf(wanted) >= 0) return State.ON;
        // Only proper prefixes are checked. [a, b, c] is COVERED if "a" or "a.b" is listed.
        for (int size = 1; size < wanted.size(); size++) {
            if (indexOf(wanted.subList(0, size)) >= 0) return State.COVERED;
        }
        return State.OFF;
    }

    /** Removes a listed path, adds an unlisted one; a covered path is left alone. */
    public void toggle(List<String> path) {
        switch (state(path)) {
            // Only the first matching entry is removed. A second entry with the same canonical
            // path keeps the path ON.
            case ON -> entries.remove(indexOf(canonical.apply(path)));
            case COVERED -> {}
            // Added in the spelling passed in, not its canonical form.
            case OFF -> entries.add(String.join(".", path));
        }
    }

    public ModState modState(List<List<String>> roots) {
        int on = 0;
        for (List<String> root : roots) if (state(root) == State.ON) on++;
        // An empty root list counts as NONE.
        if (on == 0) return ModState.NONE;
        return on == roots.size() ? ModState.ALL : ModState.SOME;
    }

    /** Removes all roots if every one is selected, otherwise adds the missing ones. */
    public void toggleMod(List<List<String>> roots) {
        // Decided once before the loop, so removals inside the loop do not switch between removing
        // and adding.
        boolean all = modState(roots) == ModState.ALL;
        for (List<String> root : roots) {
            int index = indexOf(canonical.apply(root));
            if (all) {
                if (index >= 0) entries.remove(index);
            } else if (index < 0) {
                entries.add(String.join(".", root));
            }
        }
    }

    private int indexOf(List<String> canonicalPath) {
        for (int i = 0; i < entries.size(); i++) {
            if (canonical.apply(Arrays.asList(entries.get(i).split("\\.")))
                    .equals(canonicalPath)) return i;
        }
        return -1;
    }

    /** Entries whose path the given check does not know. */
    public List<String> missing(Predicate<List<String>> exists) {
        List<String> missing = new ArrayList<>();
        for (String entry : entries) {
            if (!exists.test(Arrays.asList(entry.split("\\.")))) {
                missing.add(entry);
            }
        }
        return missing;
    }

    public void reset() {
        entries.clear();
        // Discards every current entry, including ones added by the user.
        entries.addAll(ProtectionRules.DEFAULT_PROTECTED);
    }
}

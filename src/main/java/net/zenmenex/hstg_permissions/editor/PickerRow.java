package net.zenmenex.hstg_permissions.editor;

import org.jetbrains.annotations.Nullable;

/**
 * One line of the picker tree: the wildcard, a mod header, a command word, a
 * typed entry or an informational line.
 */
public record PickerRow(PickerRow.Kind kind, String entry, String label, int depth,
        boolean hasChildren, boolean expanded, @Nullable String aliasOf,
        int count, boolean found, boolean context) {

    public enum Kind { ALL, MOD, COMMAND, VALUE, TYPED, INFO }

    /** A row that only tells the user something. */
    public static PickerRow info(String text) {
        // An info row has no entry and no children, sits at depth 0 and counts as found.
        return new PickerRow(Kind.INFO, "", text, 0, false, false, null, 0, true, false);
    }
}

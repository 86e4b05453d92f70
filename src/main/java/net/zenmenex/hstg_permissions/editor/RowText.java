package net.zenmenex.hstg_permissions.editor;

import net.zenmenex.hstg_permissions.rules.EntryProblems;

import org.jetbrains.annotations.Nullable;

/** Formats the text of an entry row. */
public final class RowText {

    /**
     * Section-sign formatting codes. Each coloured part is followed by RESET so the colour does
     * not run on.
     */
    private static final String GREY = "\u00a78";   // dim: mod prefix
    private static final String GOLD = "\u00a76";   // the `*` mark
    private static final String YELLOW = "\u00a7e";
    private static final String RED = "\u00a7c";
    private static final String RESET = "\u00a7r";

    private RowText() {}

    /**
     * Errors are shown red and warnings yellow, each with a symbol. Otherwise
     * {@code *} gets a gold star, and an entry with a mod prefix has the prefix
     * (up to and including the first dot) dimmed.
     */
    public static String of(String command, @Nullable EntryProblems.Level level) {
        // Problem rows keep the command untrimmed and uncoloured apart from the leading colour,
        // with no prefix dimming.
        if (level == EntryProblems.Level.ERROR) return RED + "⛔ " + command;
        if (level == EntryProblems.Level.WARN) return YELLOW + "⚠ " + command;
        String trimmed = command.trim();
        if (trimmed.equals("*")) return GOLD + "★" + RESET + " *";
        int dot = trimmed.indexOf('.');
        // Without a dot, or with the dot first, the trimmed text is returned uncoloured.
        if (dot <= 0) return trimmed;
        // "minecraft.give" becomes grey "minecraft." followed by plain "give".
        return GREY + trimmed.substring(0, dot + 1) + RESET + trimmed.substring(dot + 1);
    }
}

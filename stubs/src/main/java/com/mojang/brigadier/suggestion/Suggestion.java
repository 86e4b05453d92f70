// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * Brigadier's Suggestion also holds an optional tooltip and has expand and compareTo; this stub
 * has none of them, so Suggestions sorts by text itself.
 */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion's range replaced by its text. */
    public String apply(String input) {
        int end = Math.min(range.getEnd(), input.length());
        return input.substring(0, range.getStart()) + text + input.substring(end);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion other && range.equals(other.range) && text.equals(other.text);
    }

    @Override
    public int hashCode() {
        return 31 * range.hashCode() + text.hashCode();
    }

    @Override
    public String toString() {
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}

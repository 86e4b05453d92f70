// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.context;

/**
 * Brigadier also offers encompassing and a get taking a string reader; this stub has neither, so
 * CommandContextBuilder.withNode works out the span with min and max itself.
 */
public final class StringRange {
    private final int start;
    private final int end;

    private StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String get(String input) {
        return input.substring(start, end);
    }

    public boolean isEmpty() {
        return start == end;
    }

    public int getLength() {
        return end - start;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange other && start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + "}";
    }
}

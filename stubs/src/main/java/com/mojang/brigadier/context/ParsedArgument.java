// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(StringRange range, T result) {
        this.range = range;
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}

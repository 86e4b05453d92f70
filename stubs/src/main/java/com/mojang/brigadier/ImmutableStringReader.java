// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();

    boolean canRead(int length);

    char peek();

    String getRemaining();

    String getRead();
}

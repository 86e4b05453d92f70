// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier;

public interface Message {
    String getString();
}

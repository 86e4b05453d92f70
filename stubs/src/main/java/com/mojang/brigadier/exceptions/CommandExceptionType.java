// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

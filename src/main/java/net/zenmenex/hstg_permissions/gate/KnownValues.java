package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.world.level.GameType;

/**
 * The fixed set of values an argument type can take, where that set is known.
 *
 * For a game mode argument these are the names of every game mode; any other
 * type yields no values.
 */
final class KnownValues {
    private KnownValues() {}

    /**
     * Values follow GameType.values(), so their order and count follow that enum.
     */
    static Collection<String> of(ArgumentType<?> type) {
        if (type instanceof GameModeArgument) {
            return Arrays.stream(GameType.values())
                    .map(GameType::getName)
                    .toList();
        }
        // An empty collection means the type has no fixed set of values.
        return List.of();
    }
}

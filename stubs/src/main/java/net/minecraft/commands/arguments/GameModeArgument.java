// Stand-in for Minecraft's GameModeArgument: one of the game mode names.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/**
 * This stub has no getExamples override, so Brigadier's default empty example list applies;
 * Minecraft's GameModeArgument gives survival and creative as examples.
 */
public final class GameModeArgument implements ArgumentType<GameType> {
    private static final DynamicCommandExceptionType INVALID =
            new DynamicCommandExceptionType(name -> Component.translatable("argument.gamemode.invalid", name));

    private GameModeArgument() {
    }

    public static GameModeArgument gameMode() {
        return new GameModeArgument();
    }

    public static GameType getGameMode(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, GameType.class);
    }

    @Override
    public GameType parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        GameType type = GameType.byName(name);
        if (type == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader, name);
        }
        return type;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        for (GameType type : GameType.values()) {
            if (type.getName().startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(type.getName());
            }
        }
        return builder.buildFuture();
    }
}

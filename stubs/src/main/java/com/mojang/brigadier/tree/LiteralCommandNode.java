// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private static final DynamicCommandExceptionType EXPECTED_LITERAL =
            new DynamicCommandExceptionType(literal -> new LiteralMessage("Expected literal " + literal));

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** Matches the next word exactly; it must end at a space or at the end of the input. */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int end = reader.getCursor() + literal.length();
        if (!reader.getRemaining().startsWith(literal)
                || end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
            throw EXPECTED_LITERAL.createWithContext(reader, literal);
        }
        // Brigadier's literal parse then calls withNode with the matched range; this stub only
        // moves the cursor, so the builder's node list and range stay unchanged.
        reader.setCursor(end);
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(literal);
        }
        return builder.buildFuture();
    }

    @Override
    public LiteralArgumentBuilder<S> createBuilder() {
        // As with arguments, brigadier forwards the redirect with its modifier and fork flag here;
        // this stub sets only the redirect.
        LiteralArgumentBuilder<S> builder = LiteralArgumentBuilder.<S>literal(literal)
                .requires(getRequirement())
                .executes(getCommand());
        return getRedirect() == null ? builder : builder.redirect(getRedirect());
    }

    @Override
    public String getUsageText() {
        return literal;
    }
}

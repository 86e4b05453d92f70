// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final String name;
    private final ArgumentType<T> type;
    // Not final and read on every suggestion request: it may be replaced by reflection.
    private SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
            CommandNode<S> redirect, SuggestionProvider<S> customSuggestions) {
        super(command, requirement, redirect);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return customSuggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = type.parse(reader);
        // Brigadier's node parse does no separator check and calls withNode on the builder; there
        // the dispatcher checks for the space, with its own error. This stub checks here and never
        // calls withNode.
        if (reader.canRead() && reader.peek() != ' ') {
            throw EXPECTED_SEPARATOR.createWithContext(reader);
        }
        contextBuilder.withArgument(name, new ParsedArgument<>(StringRange.between(start, reader.getCursor()), result));
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        SuggestionProvider<S> provider = customSuggestions;
        return provider != null ? provider.getSuggestions(context, builder) : type.listSuggestions(context, builder);
    }

    @Override
    public RequiredArgumentBuilder<S, T> createBuilder() {
        // Brigadier's createBuilder forwards the redirect together with its modifier and fork
        // flag, and sets the command only when it is not null; this stub passes only the redirect.
        RequiredArgumentBuilder<S, T> builder = RequiredArgumentBuilder.<S, T>argument(name, type)
                .requires(getRequirement())
                .executes(getCommand())
                .suggests(customSuggestions);
        return getRedirect() == null ? builder : builder.redirect(getRedirect());
    }

    @Override
    public String getUsageText() {
        return "<" + name + ">";
    }
}

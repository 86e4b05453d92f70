/*
 * Narrows tab completion for an argument with a fixed set of values to the values this player may
 * use. For each known value matching the typed text, it appends the value to the path prefix, asks
 * PermissionService.decide for the cached decision on that full path, and keeps the value on a
 * grant, drops it on a lock, and otherwise lets the captured vanilla requirements decide. Sources
 * without a real player, or moments with no command tree, get the original provider or the
 * argument type's own suggestions.
 */
package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.zenmenex.hstg_permissions.rules.Decision;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps the suggestions of an argument with known values, so that only the
 * values the player may use remain.
 */
final class ValueSuggestions implements SuggestionProvider<CommandSourceStack> {
    private final @Nullable SuggestionProvider<CommandSourceStack> original;
    private final ArgumentCommandNode<CommandSourceStack, ?> node;

    /** The path without the value itself. */
    private final List<String> prefix;

    private final Collection<String> values;
    /**
     * The requirements along the path to this node, consulted only for values on which no stage
     * has a say.
     */
    private final List<Predicate<CommandSourceStack>> vanillaChain;

    ValueSuggestions(
            @Nullable SuggestionProvider<CommandSourceStack> original,
            ArgumentCommandNode<CommandSourceStack, ?> node,
            List<String> prefix,
            Collection<String> values,
            List<Predicate<CommandSourceStack>> vanillaChain) {
        this.original = original;
        this.node = node;
        this.prefix = List.copyOf(prefix);
        this.values = List.copyOf(values);
        this.vanillaChain = List.copyOf(vanillaChain);
    }

    @Nullable SuggestionProvider<CommandSourceStack> original() {
        return original;
    }

    @Override
    public CompletableFuture<Suggestions> getSuggestions(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        CommandTree<CommandSourceStack> tree = PermissionService.tree();

        if (player == null || player instanceof FakePlayer || tree == null) {
            // Nobody to protect here: keeps exactly the behavior the node had before.
            return original != null
                    ? original.getSuggestions(context, builder)
                    : node.getType().listSuggestions(context, builder);
        }

        // Lowercased before the prefix test, so typing "Cr" still keeps a value such as
        // "creative".
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (!value.startsWith(typed)) {
                continue;
            }
            // A fresh list per value: prefix ["gamemode"] with value "creative" yields the target
            // for ["gamemode", "creative"].
            List<String> path = new ArrayList<>(prefix);
            path.add(value);
            Decision decision = PermissionService.decide(player, tree.targetFor(path));
            boolean allowed = switch (decision.verdict()) {
                case GRANT -> true;
                case LOCK -> false;
                // Every vanilla requirement must pass; allMatch on an empty chain returns true, so
                // a path without requirements allows the value.
                case DEFAULT -> vanillaChain.stream().allMatch(check -> check.test(source));
            };
            if (allowed) {
                builder.suggest(value);
            }
        }
        // For a real player only the allowed known values are offered; the original provider is
        // not asked at all.
        return builder.buildFuture();
    }
}

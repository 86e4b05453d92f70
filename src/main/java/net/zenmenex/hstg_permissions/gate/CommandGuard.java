package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.zenmenex.hstg_permissions.HSTGPermissions;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Marks the live dispatcher tree: builds the command tree and puts a guarded
 *  requirement on every literal, checked against the rule of its path. */
public final class CommandGuard {

    private CommandGuard() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        install(event.getDispatcher());
    }

    /** Guards the dispatcher and returns the tree it built. */
    public static CommandTree<CommandSourceStack> install(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The tree is built from the dispatcher's current nodes.
        CommandTree<CommandSourceStack> tree = CommandTree.build(dispatcher.getRoot(), ModAttribution::modOf,
                KnownValues::of);
        // Snapshot of the original requirements first, before any node is
        // decorated below.
        Map<CommandNode<CommandSourceStack>, Predicate<CommandSourceStack>> originals = new IdentityHashMap<>();
        for (CommandNode<CommandSourceStack> node : tree.nodes()) {
            // originalOf unwraps an earlier guard, so installing again never stacks guards.
            originals.put(node, originalOf(node));
        }
        for (CommandNode<CommandSourceStack> literal : tree.literals()) {
            List<Predicate<CommandSourceStack>> chain = new ArrayList<>();
            // The original requirement of every node on the way, so the guard can fall back to
            // vanilla along the whole path.
            for (CommandNode<CommandSourceStack> step : tree.chainTo(literal)) {
                chain.add(originals.get(step));
            }
            // Only literals get a guard; argument nodes keep their requirement.
            RequirementAccess.set(literal,
                    new GuardedRequirement(originals.get(literal), tree.targetOf(literal), chain));
        }
        // Arguments with known values get suggestions that follow the rules
        // per value, like `/gamemode creative`.
        for (CommandNode<CommandSourceStack> node : tree.nodes()) {
            if (!(node instanceof ArgumentCommandNode<CommandSourceStack, ?> argument)) {
                continue;
            }
            Collection<String> values = KnownValues.of(argument.getType());
            List<String> path = tree.firstPath(node).orElse(List.of());
            // An argument needs at least one word before it; `/gamemode <gamemode>` gives prefix
            // ["gamemode"].
            if (values.isEmpty() || path.size() < 2) {
                continue;
            }
            // Only when nothing before the argument is itself a value
            // placeholder.
            List<String> prefix = path.subList(0, path.size() - 1);
            // Example skipped: a prefix like ["give", "<target>"] holds a placeholder.
            if (prefix.stream().anyMatch(word -> word.startsWith("<"))) {
                continue;
            }
            List<Predicate<CommandSourceStack>> chain = new ArrayList<>();
            for (CommandNode<CommandSourceStack> step : tree.chainTo(node)) {
                chain.add(originals.get(step));
            }
            SuggestionProvider<CommandSourceStack> current = argument.getCustomSuggestions();
            // Unwrapped so a reinstall wraps the original provider, not an earlier wrapper.
            if (current instanceof ValueSuggestions wrapped) {
                current = wrapped.original();
            }
            SuggestionAccess.set(argument, new ValueSuggestions(current, argument, prefix, values, chain));
        }
        HSTGPermissions.LOGGER.info("Guarding {} command words", tree.literalCount());
        return tree;
    }

    /** The node's requirement beneath any guard this mod put on it. */
    public static Predicate<CommandSourceStack> originalOf(CommandNode<CommandSourceStack> node) {
        Predicate<CommandSourceStack> requirement = node.getRequirement();
        return requirement instanceof GuardedRequirement guarded ? guarded.original() : requirement;
    }
}

package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;

import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;

/**
 * One command level of the parsed input: the target its words reach, and the
 * tree nodes walked at that level.
 */
record CommandStep(CommandTarget target, List<CommandNode<CommandSourceStack>> nodes) {

    /** Whether every node walked at this level lets the source through by
     *  its original requirement. */
    boolean vanillaAllows(CommandSourceStack source) {
        // A step with no nodes passes.
        for (CommandNode<CommandSourceStack> node : nodes) {
            if (!CommandGuard.originalOf(node).test(source)) {
                return false;
            }
        }
        return true;
    }

    static List<CommandStep> of(ParseResults<CommandSourceStack> parse, CommandTree<CommandSourceStack> tree) {
        String input = parse.getReader().getString();
        List<CommandStep> steps = new ArrayList<>();
        // Each redirect or fork starts a child context, so every level is walked in order.
        for (CommandContextBuilder<CommandSourceStack> context = parse.getContext();
                context != null;
                context = context.getChild()) {
            CommandNode<CommandSourceStack> start = context.getRootNode();
            // A redirected level continues from the path of its start node.
            List<String> path = new ArrayList<>(
                    start == tree.root() ? List.of() : tree.firstPath(start).orElse(List.of()));
            List<CommandNode<CommandSourceStack>> nodes = new ArrayList<>();
            for (ParsedCommandNode<CommandSourceStack> parsed : context.getNodes()) {
                CommandNode<CommandSourceStack> node = parsed.getNode();
                nodes.add(node);
                // Literals add their name, arguments the text as typed: `time set day` gives
                // ["time", "set", "day"].
                path.add(node instanceof LiteralCommandNode ? node.getName() : parsed.getRange().get(input));
            }
            // A level that walked nothing from the root gives no step.
            if (!path.isEmpty()) {
                steps.add(new CommandStep(tree.targetFor(path), nodes));
            }
        }
        return steps;
    }
}

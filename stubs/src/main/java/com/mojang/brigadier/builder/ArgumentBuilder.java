// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;

    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    public T then(CommandNode<S> argument) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        arguments.add(argument);
        return self();
    }

    public Collection<CommandNode<S>> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /**
     * Brigadier's redirect also sets a redirect modifier and fork flag through forward(); this
     * stub keeps only the target and has neither.
     */
    public T redirect(CommandNode<S> target) {
        // Brigadier's message here reads "Cannot forward a node with children".
        if (!arguments.isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        this.target = target;
        return self();
    }

    public CommandNode<S> getRedirect() {
        return target;
    }

    public abstract CommandNode<S> build();

    /** Adds every argument given to then() as a child of the freshly built node. */
    <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> argument : arguments) {
            node.addChild(argument);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}

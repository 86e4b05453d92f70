// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType INCOMPLETE_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds the command to the root; returns the node now in the tree (the earlier one when merged). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> live ? live : built;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /**
     * Walks the tree word by word. Each redirect starts a child context level rooted at its target.
     * Parsing stops at the first word no usable child takes; the reader is then left at the space
     * before that word (or at the start) and the failures of that step are returned.
     */
    public ParseResults<S> parse(StringReader reader, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, reader.getCursor());
        CommandContextBuilder<S> level = context;
        CommandNode<S> node = root;
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        int separator = reader.getCursor();
        while (reader.canRead()) {
            CommandNode<S> taken = parseChild(node, reader, level, errors);
            if (taken == null) {
                reader.setCursor(separator);
                break;
            }
            // Only a single space followed by more text continues the walk.
            if (!reader.canRead(2) || reader.peek() != ' ') {
                break;
            }
            separator = reader.getCursor();
            reader.skip();
            node = taken;
            if (taken.getRedirect() != null) {
                node = taken.getRedirect();
                CommandContextBuilder<S> child = new CommandContextBuilder<>(this, source, node, reader.getCursor());
                level.withChild(child);
                level = child;
            }
        }
        return new ParseResults<>(context, reader, errors);
    }

    /** Tries the usable children of the node at the reader; returns the one taken, or null with its failures. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> level,
            Map<CommandNode<S>, CommandSyntaxException> errors) {
        S source = level.getSource();
        int start = reader.getCursor();
        int space = reader.getString().indexOf(' ', start);
        String word = reader.getString().substring(start, space < 0 ? reader.getString().length() : space);
        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                    candidates.add(child);
                }
            }
        }
        Map<CommandNode<S>, CommandSyntaxException> failures = new LinkedHashMap<>();
        for (CommandNode<S> child : candidates) {
            try {
                child.parse(reader, level);
            } catch (CommandSyntaxException e) {
                failures.put(child, e);
                reader.setCursor(start);
                continue;
            }
            level.withNode(child, StringRange.between(start, reader.getCursor()));
            level.withCommand(child.getCommand());
            return child;
        }
        errors.putAll(failures);
        return null;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (!parse.getExceptions().isEmpty()) {
            throw parse.getExceptions().values().iterator().next();
        }
        if (parse.getReader().canRead()) {
            throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        CommandContextBuilder<S> deepest = parse.getContext().getLastChild();
        Command<S> command = deepest.getCommand();
        if (command == null) {
            throw INCOMPLETE_COMMAND.createWithContext(parse.getReader());
        }
        return command.run(deepest.build(parse.getReader().getString()));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    /**
     * Completes the word at the cursor within the deepest context level: either the word after its
     * last parsed node, or, when the input ends right at that node, the node's own word again.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        String input = parse.getReader().getString().substring(0, cursor);
        CommandContextBuilder<S> level = parse.getContext().getLastChild();
        List<ParsedCommandNode<S>> nodes = level.getNodes();
        ParsedCommandNode<S> last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
        CommandNode<S> parent;
        int start;
        if (last == null) {
            parent = level.getRootNode();
            start = level.getRange().getStart();
        } else if (last.getRange().getEnd() == cursor) {
            parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).getNode() : level.getRootNode();
            start = last.getRange().getStart();
        } else {
            parent = last.getNode();
            start = last.getRange().getEnd() + 1;
        }
        // A redirecting node continues at its target, as parsing does.
        if (parent.getRedirect() != null && parent != level.getRootNode()) {
            parent = parent.getRedirect();
        }
        start = Math.min(start, cursor);
        CommandContext<S> context = level.build(input);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> candidate : parent.getChildren()) {
            if (!candidate.canUse(level.getSource())) {
                continue;
            }
            try {
                futures.add(candidate.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot suggest here simply adds nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
                .thenApply(done -> Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}

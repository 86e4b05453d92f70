/*
 * Checks what CommandTree and CommandCatalog derive from the small brigadier dispatcher built by
 * tree(), which each test builds afresh. The tests cover alias and value lookup, one target per
 * command level for typed input, and alias resolution in a catalog whose alias map loops.
 */
package net.zenmenex.hstg_permissions.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.rules.EntryPattern;

/** The address tree read from a brigadier dispatcher, and the catalog built from it. */
public class CommandTreeTest {

    /** teleport with an open argument and its alias tp, gamemode with two values, execute run, a dotted literal. */
    public static CommandTree<Object> tree() {
        CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
        // The registered teleport node is kept so that tp can redirect to it; the first test
        // expects that pair in aliasTargets.
        var teleport = dispatcher.register(LiteralArgumentBuilder.literal("teleport")
                .then(RequiredArgumentBuilder.argument("target", StringArgumentType.word())));
        dispatcher.register(LiteralArgumentBuilder.literal("tp").redirect(teleport));
        dispatcher.register(LiteralArgumentBuilder.literal("gamemode")
                .then(RequiredArgumentBuilder.argument("mode", IntegerArgumentType.integer())));
        // run redirects to the root, so the words after it form a new command, which the second
        // test reads as a second target.
        dispatcher.register(LiteralArgumentBuilder.literal("execute")
                .then(LiteralArgumentBuilder.literal("run").redirect(dispatcher.getRoot())));
        dispatcher.register(LiteralArgumentBuilder.literal("give.item"));
        // Integer arguments list Creative and survival and other types list nothing, so gamemode
        // gets listed values while teleport's word argument stays open; the first test looks up
        // creative in lower case.
        return CommandTree.build(dispatcher.getRoot(), node -> "minecraft",
                type -> type instanceof IntegerArgumentType ? List.of("Creative", "survival") : List.of());
    }

    static boolean exists(CommandTree<Object> tree, String entry) {
        return tree.exists(EntryPattern.parse(entry).orElseThrow());
    }

    @Test
    void theTreeKnowsAliasesValuesAndWhatCannotBeAddressed() {
        CommandTree<Object> tree = tree();
        // execute run also redirects, to the root, yet only tp may appear in this map.
        assertEquals(Map.of("tp", "teleport"), tree.aliasTargets());
        // Upper-case TP must still resolve, with alex carried over into the teleport spelling.
        assertTrue(tree.targetFor(List.of("TP", "alex")).spellings().contains(List.of("teleport", "alex")));
        assertTrue(tree.targetFor(List.of("teleport")).spellings().contains(List.of("tp")));
        assertEquals(true, tree.listed().get(List.of("gamemode", "creative")));
        assertEquals(false, tree.listed().get(List.of("gamemode")));
        assertEquals(Set.of(List.of("teleport"), List.of("tp")), tree.openValues());
        assertTrue(exists(tree, "minecraft.tp.anyone"));
        assertTrue(exists(tree, "minecraft.gamemode.creative"));
        // Under an open argument any word exists, as anyone above shows; under listed values only
        // those values do.
        assertFalse(exists(tree, "minecraft.gamemode.banana"));
        assertEquals(List.of("give.item"), tree.unaddressable());
        assertFalse(tree.listed().keySet().stream().anyMatch(path -> path.contains("give.item")));
    }

    @Test
    void typedInputGivesATargetPerCommandLevel() {
        CommandTree<Object> tree = tree();
        // The leading slash is accepted and the input splits at the run redirect.
        List<CommandTarget> targets = tree.targetsForInput("/execute run gamemode creative");
        assertEquals(List.of(List.of("execute", "run"), List.of("gamemode", "creative")),
                targets.stream().map(target -> target.spellings().get(0)).toList());
        assertEquals(List.of("tp"), tree.targetsForInput("tp").get(0).spellings().get(0));
        // far matches no node below target, yet the result is still the single target tp alex.
        assertEquals(List.of(List.of("tp", "alex")), tree.targetsForInput("tp alex far").stream()
                .map(target -> target.spellings().get(0)).toList());
        assertTrue(tree.targetsForInput("nothing here").isEmpty());
        assertTrue(tree.targetsForInput("  ").isEmpty());
    }

    @Test
    void theCatalogResolvesAliasesAndEndsACycle() {
        CommandCatalog catalog = CommandCatalog.of(tree(), List.of("op"), Set.of());
        assertEquals(List.of("teleport", "alex"), catalog.canonical(List.of("tp", "alex")));
        assertTrue(catalog.exists(EntryPattern.parse("minecraft.tp.alex").orElseThrow()));
        assertFalse(catalog.exists(EntryPattern.parse("othermod").orElseThrow()));
        CommandCatalog cycle = new CommandCatalog(List.of(new CommandCatalog.Node(List.of("a"), false)),
                Map.of("a", "x", "b", "x"), Map.of("a", "b", "b", "a"), Set.of(), List.of(), Set.of());
        // assertTimeoutPreemptively aborts the call after two seconds, so if canonical followed
        // the a-b alias loop forever the test would fail instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> cycle.canonical(List.of("a", "z")));
        // Although the only node is a, x.b must still count as existing.
        assertTrue(cycle.exists(EntryPattern.parse("x.b").orElseThrow()));
    }
}

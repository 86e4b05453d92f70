package net.zenmenex.hstg_permissions.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.zenmenex.hstg_permissions.tree.CommandTree;

class CatalogCodecTest {

    /** Every part survives the codec, and the decoded catalog answers exists and canonical as the original. */
    @Test
    void aCatalogRoundTrips() {
        CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
        var teleport = dispatcher.register(LiteralArgumentBuilder.literal("teleport")
                .then(RequiredArgumentBuilder.argument("target", StringArgumentType.word())));
        dispatcher.register(LiteralArgumentBuilder.literal("tp").redirect(teleport));
        dispatcher.register(LiteralArgumentBuilder.literal("gamemode")
                .then(RequiredArgumentBuilder.argument("mode", IntegerArgumentType.integer())));
        CommandTree<Object> tree = CommandTree.build(dispatcher.getRoot(), node -> "minecraft",
                type -> type instanceof IntegerArgumentType ? List.of("creative", "survival") : List.of());
        CommandCatalog catalog = CommandCatalog.of(tree, List.of("op", "gamemode.creative"), Set.of("historystages"));

        CommandCatalog copy = CatalogCodec.decode(CatalogCodec.encode(catalog));

        assertEquals(catalog.nodes(), copy.nodes());
        assertEquals(catalog.rootMods(), copy.rootMods());
        assertEquals(Set.of("tp"), copy.aliasTargets().keySet());
        assertEquals(catalog.aliasTargets(), copy.aliasTargets());
        assertEquals(catalog.openValues(), copy.openValues());
        assertEquals(catalog.protectedPaths(), copy.protectedPaths());
        assertEquals(catalog.neverLockableMods(), copy.neverLockableMods());
        for (String entry : List.of("minecraft.gamemode.creative", "minecraft.gamemode.x", "minecraft.tp.alex", "minecraft.op")) {
            EntryPattern pattern = EntryPattern.parse(entry).orElseThrow();
            assertEquals(catalog.exists(pattern), copy.exists(pattern), entry);
        }
        assertEquals(List.of("teleport", "alex"), copy.canonical(List.of("tp", "alex")));
        assertEquals(catalog.canonical(List.of("tp", "alex")), copy.canonical(List.of("tp", "alex")));
    }
}

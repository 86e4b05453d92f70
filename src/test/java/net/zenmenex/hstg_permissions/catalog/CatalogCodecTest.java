/*
 * Round-trips a catalog built from the shared test command tree through encode and decode and
 * compares each of the six parts. It then checks that the decoded copy answers existence and alias
 * canonicalization as the original does, which depends on the rebuilt maps and sets and not only
 * on equal fields.
 */
package net.zenmenex.hstg_permissions.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.zenmenex.hstg_permissions.tree.CommandTreeTest;

class CatalogCodecTest {

    /** Every part survives the codec, and the decoded catalog answers exists and canonical as the original. */
    @Test
    void aCatalogRoundTrips() {
        CommandCatalog catalog = CommandCatalog.of(CommandTreeTest.tree(), List.of("op", "gamemode.creative"), Set.of("historystages"));

        CommandCatalog copy = CatalogCodec.decode(CatalogCodec.encode(catalog));

        assertEquals(catalog.nodes(), copy.nodes());
        assertEquals(catalog.rootMods(), copy.rootMods());
        // Pins the alias map to exactly the tp key, so two empty maps cannot pass the equality
        // check below.
        assertEquals(Set.of("tp"), copy.aliasTargets().keySet());
        assertEquals(catalog.aliasTargets(), copy.aliasTargets());
        assertEquals(catalog.openValues(), copy.openValues());
        assertEquals(catalog.protectedPaths(), copy.protectedPaths());
        assertEquals(catalog.neverLockableMods(), copy.neverLockableMods());
        // Covers a real leaf, an unknown child under a real node, an argument reached through the
        // tp alias, and a root that is also a protected path.
        for (String entry : List.of("minecraft.gamemode.creative", "minecraft.gamemode.x", "minecraft.tp.alex", "minecraft.op")) {
            EntryPattern pattern = EntryPattern.parse(entry).orElseThrow();
            assertEquals(catalog.exists(pattern), copy.exists(pattern), entry);
        }
        // tp is rewritten to teleport while the word after it is kept as written.
        assertEquals(List.of("teleport", "alex"), copy.canonical(List.of("tp", "alex")));
        assertEquals(catalog.canonical(List.of("tp", "alex")), copy.canonical(List.of("tp", "alex")));
    }
}

/*
 * Asks the server for the command catalog it would send to a player's editor, once for an operator
 * and once for a plain player. The operator's answer goes through CatalogCodec encode and then
 * decode before any assertion, so each check applies to what survives serialization. Those checks
 * cover a known value node, an alias target and a protected-list problem on an entry.
 */
package net.zenmenex.hstg_permissions.gametest;

import net.zenmenex.hstg_permissions.catalog.CatalogCodec;
import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.network.CatalogAnswer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The catalog Minecraft offers the editor, over the real codec. */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class CatalogTests {

    /**
     * No instances; the game-test framework calls the static methods.
     */
    private CatalogTests() {}

    /** An operator gets every command Minecraft knows, values and aliases included. */
    @GameTest(template = "empty", batch = "hstgp_catalog")
    public static void anOpGetsTheServersCommands(GameTestHelper helper) {
        ServerPlayer op = TestPlayers.createOp(helper);
        try {
            // An empty answer is the refusal case, so an operator must get a present one.
            var answer = CatalogAnswer.forPlayer(op);
            if (answer.isEmpty()) {
                helper.fail("an operator must get the catalog");
                return;
            }
            // Through the codec, too: the answer must survive the wire.
            CommandCatalog catalog = CatalogCodec.decode(CatalogCodec.encode(answer.get()));
            // If the pattern fails to parse, orElseThrow ends the test with an exception instead
            // of going through helper.fail.
            if (!catalog.exists(net.zenmenex.hstg_permissions.rules.EntryPattern.parse("minecraft.gamemode.creative").orElseThrow())) {
                helper.fail("the catalog must know /gamemode creative");
                return;
            }
            if (!catalog.nodes().contains(
                    new CommandCatalog.Node(java.util.List.of("gamemode", "creative"), true))) {
                helper.fail("creative must be listed as a value of /gamemode");
                return;
            }
            // Comparing from the literal side is null-safe: if there is no tp alias, get returns
            // null and the message reports "got null".
            if (!"teleport".equals(catalog.aliasTargets().get("tp"))) {
                helper.fail("tp must be known as an alias of teleport, got " + catalog.aliasTargets().get("tp"));
                return;
            }
            // The protected list rides along with the catalog.
            if (catalog.problems(new net.zenmenex.hstg_permissions.rules.PermissionEntry("minecraft.op")).stream()
                    .noneMatch(p -> p.kind()
                            == net.zenmenex.hstg_permissions.rules.EntryProblems.Kind.PROTECTED)) {
                // The entry minecraft.op needs at least one problem of kind PROTECTED; any other
                // problems on it do not matter.
                helper.fail("an entry on /op must be flagged from the server's protected list");
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
        }
    }

    /** Without permission to open the editor, a player gets no catalog at all. */
    @GameTest(template = "empty", batch = "hstgp_catalog")
    public static void aNonOpGetsNoCatalog(GameTestHelper helper) {
        ServerPlayer player = TestPlayers.create(helper);
        try {
            // Only presence is tested, so any answer at all fails the test.
            if (CatalogAnswer.forPlayer(player).isPresent()) {
                helper.fail("a player who may not open the editor must not get the command catalog");
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
        }
    }
}

package net.zenmenex.hstg_permissions.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The game modes, over the real rule file and the real level. */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class GameModeTests {

    private GameModeTests() {}

    /** A server administrator without entries may use every mode. */
    @GameTest(template = "empty", batch = "hstgp_modes_op")
    public static void anOpWithoutEntriesMayUseEveryMode(GameTestHelper helper) {
        var player = TestPlayers.createOp(helper);
        try {
            // All four modes, in the order that allowedFor must return them.
            expect(helper, player, java.util.List.of("survival", "creative", "adventure", "spectator"));
        } finally {
            TestPlayers.cleanUp(player);
        }
    }

    /** A role allows only the modes its held stages allow. */
    @GameTest(template = "empty", batch = "hstgp_modes_role")
    public static void aRoleMayUseOnlyItsModes(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var player = TestPlayers.create(helper);
        // An individual stage that this player alone will hold.
        String stage = TestStages.individual("modes_role", "minecraft.gamemode.survival");
        try {
            TestStages.reload(server);
            net.zenmenex.historystages.api.stage.StageStates.unlockIndividual(stage, player);

            // Not an operator, so only the mode named by the held stage is left.
            expect(helper, player, java.util.List.of("survival"));
        } finally {
            net.zenmenex.historystages.api.stage.StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A mode named by a stage nobody holds is the one that is missing. */
    @GameTest(template = "empty", batch = "hstgp_modes_taken")
    public static void aTakenModeIsMissingForAnOp(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var player = TestPlayers.createOp(helper);
        // Creative is named by a global stage the player does not hold.
        TestStages.global("modes_taken", "minecraft.gamemode.creative");
        try {
            TestStages.reload(server);

            // Creative drops out and the other three keep their order, even though the player is
            // an operator.
            expect(helper, player, java.util.List.of("survival", "adventure", "spectator"));
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** Without any stage a guest may use no mode at all. */
    @GameTest(template = "empty", batch = "hstgp_modes_guest")
    public static void aGuestMayUseNoMode(GameTestHelper helper) {
        var player = TestPlayers.create(helper);
        try {
            // An empty list: nothing is allowed without an entry or operator rights.
            expect(helper, player, java.util.List.of());
        } finally {
            TestPlayers.cleanUp(player);
        }
    }

    /** Passes if the player may use exactly these modes, in this order. */
    private static void expect(GameTestHelper helper, net.minecraft.server.level.ServerPlayer player,
                               java.util.List<String> modes) {
        var allowed = net.zenmenex.hstg_permissions.gate.GameModeAccess.allowedFor(player);
        // List equality compares order as well as content, so the same modes in another order
        // fail.
        if (!allowed.equals(modes)) {
            helper.fail("expected the modes " + modes + ", got " + allowed);
            return;
        }
        helper.succeed();
    }
}

package net.zenmenex.hstg_permissions.gametest;

import net.zenmenex.historystages.api.stage.StageStates;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class RuleTests {

    private RuleTests() {}

    /**
     * One complete round trip: a stage takes the command from an operator
     * that lacks the stage, and unlocking it gives the command back. Each half
     * fails on its own, so a red test says whether taking or giving failed.
     */
    @GameTest(template = "empty", batch = "hstgp_rule_op")
    public static void aStageTakesACommandFromAnOpWhoLacksIt(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer op = TestPlayers.createOp(helper);
        // The operator does not get this individual stage until the unlock below.
        String stage = TestStages.individual("rule_op", "minecraft.time");
        try {
            TestStages.reload(server);
            // Operators have /time by default, so a refusal here can only come from the stage
            // owning it.
            if (TestPlayers.canUse(op, "time")) {
                helper.fail("an operator without the stage must lose /time once it belongs to a stage");
                return;
            }

            StageStates.unlockIndividual(stage, op);
            if (!TestPlayers.canUse(op, "time")) {
                helper.fail("with the stage the operator must have /time again");
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockIndividual(stage, op);
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /**
     * A stage that matches everything ("*") takes nothing from operators and
     * gives nothing to players without it.
     */
    @GameTest(template = "empty", batch = "hstgp_rule_everything")
    public static void theEverythingStageTakesNothing(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer op = TestPlayers.createOp(helper);
        ServerPlayer guest = TestPlayers.create(helper);
        // The stage id is not kept, because the stage is never unlocked and removeAll clears it.
        TestStages.individual("rule_everything", "*");
        try {
            TestStages.reload(server);
            // "*" owns every command, yet it must not lock an operator out of /time.
            if (!TestPlayers.canUse(op, "time")) {
                helper.fail("a * stage nobody has must not take /time from an operator");
                return;
            }
            // guest is not an operator, so /time must stay refused.
            if (TestPlayers.canUse(guest, "time")) {
                helper.fail("nor may it hand /time to a player without it");
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestPlayers.cleanUp(guest);
            TestStages.removeAll(server);
        }
    }
}

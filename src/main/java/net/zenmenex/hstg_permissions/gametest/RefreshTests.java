/*
 * Game tests checking whether stage changes reach command permission answers on their own, without
 * a reload or reconnect. Each test registers a stage that owns a command node, reloads stages, and
 * asks TestPlayers.canUse before and after an unlock, cleaning up players and stages in finally.
 * The offline case only checks that unlocking and relocking by bare id does not throw.
 */
package net.zenmenex.hstg_permissions.gametest;

import java.util.UUID;

import net.zenmenex.historystages.api.stage.StageStates;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class RefreshTests {

    private RefreshTests() {}

    /**
     * A global unlock reaches everyone, so an operator must have its command
     * without a reload or reconnect.
     */
    @GameTest(template = "empty", batch = "hstgp_refresh_global")
    public static void aGlobalUnlockOpensTheCommandOnItsOwn(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        // The stage owns the gamemode node, so before the unlock even an operator must be refused
        // /gamemode.
        String stage = TestStages.global("refresh_global", "minecraft.gamemode");
        try {
            TestStages.reload(server);
            if (TestPlayers.canUse(player, "gamemode")) {
                helper.fail("the lock must hold before the unlock");
                return;
            }

            StageStates.unlockGlobal(stage, helper.getLevel());
            // No refresh() in between: the unlock event alone must clear the answer.
            if (!TestPlayers.canUse(player, "gamemode")) {
                helper.fail("the unlock event must clear the remembered answer");
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockGlobal(stage, helper.getLevel());
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** An individual unlock must reach only the player who got it. */
    @GameTest(template = "empty", batch = "hstgp_refresh_individual")
    public static void anIndividualUnlockReachesOnlyThatPlayer(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer granted = TestPlayers.create(helper);
        // A second player without the stage shows whether the unlock leaked beyond its target.
        ServerPlayer other = TestPlayers.create(helper);
        String stage = TestStages.individual("refresh_individual", "minecraft.time");
        try {
            TestStages.reload(server);
            // Both players are checked first, so a later pass cannot be explained by access
            // someone already had.
            if (TestPlayers.canUse(granted, "time") || TestPlayers.canUse(other, "time")) {
                helper.fail("nobody has the stage yet");
                return;
            }

            StageStates.unlockIndividual(stage, granted);
            // Asked right after the unlock with no refresh, so only the unlock itself can have
            // updated this player's answer.
            if (!TestPlayers.canUse(granted, "time")) {
                helper.fail("the player who got the stage must see /time straight away");
                return;
            }
            if (TestPlayers.canUse(other, "time")) {
                helper.fail("another player must not profit from it");
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockIndividual(stage, granted);
            TestPlayers.cleanUp(granted);
            TestPlayers.cleanUp(other);
            TestStages.removeAll(server);
        }
    }

    /** The player may be offline: a stage change for an offline id must be harmless. */
    @GameTest(template = "empty", batch = "hstgp_refresh_offline")
    public static void anUnlockForAnOfflinePlayerIsHarmless(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // A random id that matches no connected player, so the stage change has nobody online to
        // update.
        UUID offline = UUID.randomUUID();
        String stage = TestStages.individual("refresh_offline", "minecraft.time");
        try {
            TestStages.reload(server);
            // The id-and-server overload is used because there is no ServerPlayer to pass.
            StageStates.unlockIndividual(stage, offline, server);
            StageStates.relockIndividual(stage, offline, server);
            helper.succeed();
        } catch (RuntimeException e) {
            helper.fail("a stage change for an offline player must not throw: " + e);
        } finally {
            TestStages.removeAll(server);
        }
    }
}

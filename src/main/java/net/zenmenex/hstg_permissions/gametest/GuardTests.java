/*
 * Runs in-game checks that the guard on the command dispatcher closes commands a stage names and
 * leaves every other command alone. Each test registers one or more stages through TestStages,
 * reloads them into the server, and asks TestPlayers whether a player's command source may use a
 * root node, or runs a command and reads the reply from an Inbox. After a stage is unlocked,
 * PermissionService is told to drop its answers before the next check. Every test gets its own
 * batch and undoes its stages, unlocks and players in a finally block, so no state reaches the
 * next batch.
 */
package net.zenmenex.hstg_permissions.gametest;

import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.hstg_permissions.gate.CommandGuard;
import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Verifies that the dispatcher guard refuses locked commands and only those.
 */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class GuardTests {

    private GuardTests() {}

    /**
     * An operator without the stage is locked out of a command the stage names, and let back
     * in once the stage is unlocked.
     */
    @GameTest(template = "empty", batch = "hstgp_guard_op")
    public static void anOpIsLockedOutUntilTheStageIsUnlocked(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        // The stage is named before the try block because the finally block needs the name to
        // relock it.
        String stage = TestStages.global("guard_op", "minecraft.gamemode");

        try {
            // Stages only take effect after this reload; a check made before it would still see
            // the old rules.
            TestStages.reload(server);

            if (TestPlayers.canUse(player, "gamemode")) {
                helper.fail("an OP without the stage must not be able to use /gamemode");
                return;
            }
            // /time is the control: it shows the lock is limited to the named command and does not
            // close the whole dispatcher.
            if (!TestPlayers.canUse(player, "time")) {
                helper.fail("a command no entry names must stay as it was");
                return;
            }

            StageStates.unlockGlobal(stage, helper.getLevel());
            // A global unlock is followed by invalidate(), which drops answers for everyone,
            // whereas the individual unlocks below call forget for one player. The test expects
            // /gamemode to open only after this call.
            PermissionService.invalidate();
            if (!TestPlayers.canUse(player, "gamemode")) {
                helper.fail("once the stage is unlocked /gamemode must open again");
                return;
            }
            helper.succeed();
        } finally {
            // Relocking here means a failed or passed run leaves the global stage closed for later
            // batches.
            StageStates.relockGlobal(stage, helper.getLevel());
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** The console gets past every lock. */
    @GameTest(template = "empty", batch = "hstgp_guard_console")
    public static void theConsoleIsNeverLocked(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        try {
            TestStages.global("guard_console", "minecraft.time");
            TestStages.reload(server);

            // Looks up the /time root node straight from the live dispatcher, so the check goes
            // through the node's requirement and not through command execution.
            CommandNode<CommandSourceStack> time = server.getCommands().getDispatcher().getRoot().getChild("time");
            // A fresh server source stack stands for the console; it holds no player and no stage.
            if (!time.canUse(server.createCommandSourceStack())) {
                helper.fail("the console must get past every lock");
                return;
            }
            helper.succeed();
        } finally {
            TestStages.removeAll(server);
        }
    }

    /**
     * A stage that names {@code /history} must not lock it. The same stage also names
     * {@code /gamemode}, which shows the stage is in effect; otherwise the check would
     * prove nothing.
     */
    @GameTest(template = "empty", batch = "hstgp_guard_history")
    public static void historyCommandsCannotBeTaken(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            // One stage names both a vanilla command and /history, so the same reload shows both
            // the lock working and /history being left open.
            TestStages.global("guard_history", "minecraft.gamemode", "historystages.history");
            TestStages.reload(server);

            if (TestPlayers.canUse(player, "gamemode")) {
                helper.fail("the stage must be in effect, or the check below proves nothing");
                return;
            }
            if (!TestPlayers.canUse(player, "history")) {
                helper.fail("/history must never be lockable, not even by a stage that names it");
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /**
     * A command being allowed is not enough, it has to run: {@code /history zone info} must
     * run and answer while its stage is missing.
     */
    @GameTest(template = "empty", batch = "hstgp_guard_history_run")
    public static void historyCommandsRunWhenTaken(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            // The /gamemode entry shows that the stage is in effect.
            TestStages.global("guard_history_run", "minecraft.gamemode", "historystages.history",
                    "hstg_permissions.anything");
            TestStages.reload(server);

            if (TestPlayers.canUse(player, "gamemode")) {
                helper.fail("the stage must be in effect, or the check below proves nothing");
                return;
            }

            Inbox inbox = TestPlayers.run(player, "history zone info");
            // Neither the locked message nor vanilla's unknown-command line may appear; either one
            // means the guard stepped in.
            if (inbox.mentions("message.hstg_permissions.command_locked")
                    || inbox.mentions("command.unknown.command")) {
                helper.fail("/history must run while its stage is missing, got " + inbox);
                return;
            }
            // The command must have run and answered.
            if (!inbox.mentions("command.historystages.zone.none")) {
                // The zone.none key is the reply /history zone info gives when there is no zone,
                // which proves the command body ran.
                helper.fail("/history zone info must have run and answered, got " + inbox);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A lock on {@code teleport} also reaches {@code tp}. */
    @GameTest(template = "empty", batch = "hstgp_guard_teleport")
    public static void lockingTeleportLocksTp(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            TestStages.global("guard_teleport", "minecraft.teleport");
            TestStages.reload(server);

            // Either name being usable fails the test, since both nodes must follow a lock on
            // teleport.
            if (TestPlayers.canUse(player, "teleport") || TestPlayers.canUse(player, "tp")) {
                helper.fail("a lock on teleport must reach tp as well");
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** Again, the other way round: a lock on {@code tp} also reaches {@code teleport}. */
    @GameTest(template = "empty", batch = "hstgp_guard_tp")
    public static void lockingTpLocksTeleport(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            TestStages.global("guard_tp", "minecraft.tp");
            TestStages.reload(server);

            // Only teleport is checked here, because the lock names tp.
            if (TestPlayers.canUse(player, "teleport")) {
                helper.fail("a lock on tp must reach teleport as well");
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A newly built dispatcher, as {@code /reload} builds one, must carry the lock too. */
    @GameTest(template = "empty", batch = "hstgp_guard_rebuilt")
    public static void aRebuiltDispatcherIsGuardedToo(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            TestStages.global("guard_rebuilt", "minecraft.gamemode");
            TestStages.reload(server);

            // Building a Commands object with the dedicated selection and a context from the
            // server's registries and enabled features produces a dispatcher apart from the one
            // the server uses.
            Commands rebuilt = new Commands(
                    Commands.CommandSelection.DEDICATED,
                    CommandBuildContext.simple(server.registryAccess(),
                            server.getWorldData().enabledFeatures()));

            // The node is taken from the new dispatcher, not the server's, so a pass shows the
            // guard was applied during construction.
            CommandNode<CommandSourceStack> gamemode = rebuilt.getDispatcher().getRoot().getChild("gamemode");
            if (gamemode.canUse(player.createCommandSourceStack())) {
                helper.fail("a dispatcher built by /reload must carry the lock too");
                return;
            }
            helper.succeed();
        } finally {
            // CommandGuard.install is called on the server's own dispatcher after the throwaway
            // one was built, leaving the guard and tree pointing at the live dispatcher for the
            // tests that follow.
            CommandGuard.install(server.getCommands().getDispatcher());
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /**
     * Building a new dispatcher must not leave the tree describing it instead of the
     * dispatcher the server runs on.
     */
    @GameTest(template = "empty", batch = "hstgp_guard_live_tree")
    public static void theTreeDescribesTheLiveDispatcher(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        try {
            // The result is discarded; only the side effect of construction on PermissionService's
            // tree matters here.
            new Commands(Commands.CommandSelection.DEDICATED,
                    CommandBuildContext.simple(server.registryAccess(),
                            server.getWorldData().enabledFeatures()));

            CommandTree<CommandSourceStack> tree = PermissionService.tree();
            // The roots are compared by identity, so a tree built from an equal-looking but
            // different dispatcher still fails.
            if (tree == null || tree.root() != server.getCommands().getDispatcher().getRoot()) {
                helper.fail("the tree must describe the dispatcher the server runs on");
                return;
            }
            helper.succeed();
        } finally {
            // The same reinstall as in the rebuilt-dispatcher test, so this test's own
            // construction does not linger either.
            CommandGuard.install(server.getCommands().getDispatcher());
        }
    }

    /**
     * {@code *} opens everything to a player without OP, except protected commands such as
     * {@code /op}. The player is not an operator, so only the stage can let them in.
     */
    @GameTest(template = "empty", batch = "hstgp_guard_star_grant")
    public static void aStarGrantOpensEverythingButProtectedCommands(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // A plain player without OP, so any command they can reach must come from the stage.
        ServerPlayer player = TestPlayers.create(helper);
        String stage = TestStages.individual("guard_star_grant", "*");

        try {
            TestStages.reload(server);

            // Before the unlock the player must be refused; without this baseline the later pass
            // could come from something other than the stage.
            if (TestPlayers.canUse(player, "gamemode")) {
                helper.fail("a player without OP and without the stage must not reach /gamemode");
                return;
            }

            StageStates.unlockIndividual(stage, player);
            // forget is called for this player's UUID right after the individual unlock, before
            // asking again.
            PermissionService.forget(player.getUUID());

            if (!TestPlayers.canUse(player, "gamemode")) {
                helper.fail("holding * must open /gamemode without OP");
                return;
            }
            // /op must stay closed even though * would otherwise match it.
            if (TestPlayers.canUse(player, "op")) {
                helper.fail("/op is protected and must stay closed even under *");
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A stage that names {@code /op} must not hand it out. */
    @GameTest(template = "empty", batch = "hstgp_guard_protected")
    public static void aStageCannotHandOutAProtectedCommand(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        // Two entries in the same stage: /time has to work, so that the check below can
        // distinguish "the stage is missing" from "/op is refused".
        String stage = TestStages.individual("guard_protected", "minecraft.op", "minecraft.time");

        try {
            // Reload, unlock and forget run in this order: the stage must exist before it can be
            // unlocked, and forget comes after the unlock.
            TestStages.reload(server);
            StageStates.unlockIndividual(stage, player);
            PermissionService.forget(player.getUUID());

            // The /time entry from the same stage serves as the witness that the stage is held; if
            // it fails, the /op check would prove nothing.
            if (!TestPlayers.canUse(player, "time")) {
                helper.fail("the entry for /time in the same stage must work, or the check below proves nothing");
                return;
            }

            if (TestPlayers.canUse(player, "op")) {
                helper.fail("a stage must not hand out /op");
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** Each command ends up filed under its own mod in the tree. */
    @GameTest(template = "empty", batch = "hstgp_guard_mods")
    public static void commandsAreFiledUnderTheirMod(GameTestHelper helper) {
        // This test reads the tree built at server start and registers no stages, so there is
        // nothing to clean up.
        CommandTree<CommandSourceStack> tree = PermissionService.tree();
        if (tree == null) {
            helper.fail("the tree must be built by the time the server runs tests");
            return;
        }

        // Each root name is resolved with a one-element path, and the owning mod's id is compared
        // by string equality.
        String gamemode = tree.targetFor(List.of("gamemode")).mod();
        String neoforge = tree.targetFor(List.of("neoforge")).mod();
        String history = tree.targetFor(List.of("history")).mod();

        if (gamemode.equals("minecraft") && neoforge.equals("neoforge")
                && history.equals("historystages")) {
            helper.succeed();
            return;
        }
        // All three ids are put into the message, so one run shows which command was filed
        // wrongly.
        helper.fail("expected minecraft/neoforge/historystages, got "
                + gamemode + "/" + neoforge + "/" + history);
    }
}

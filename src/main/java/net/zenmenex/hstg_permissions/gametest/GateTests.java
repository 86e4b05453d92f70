package net.zenmenex.hstg_permissions.gametest;

import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Whether a command that is given arguments is stopped by the value a stage names.
 *
 * <p>The message tells the reason apart. In LOCKED mode the player is told the command is
 * locked; in VANILLA mode vanilla's own unknown-command line is given.
 */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class GateTests {

    /** The line Brigadier prints for a command that is not there. */
    private static final String UNKNOWN = "command.unknown.command";

    /**
     * Holds only static test methods, so no instance is ever made.
     */
    private GateTests() {}

    /**
     * A taken value stops only that value. The player is an operator, so only the stages
     * can refuse this.
     */
    @GameTest(template = "empty", batch = "hstgp_gate_value_lock")
    public static void aTakenValueStopsOnlyThatValue(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);

        try {
            // The global stage is never unlocked here, so the player lacks it and the creative
            // value stays taken.
            TestStages.global("gate_value_lock", "minecraft.gamemode.creative");
            TestStages.reload(server);

            Inbox inbox = TestPlayers.run(player, "gamemode creative");
            // The game mode is what proves the command was stopped. The message is checked on its
            // own below.
            if (player.gameMode.getGameModeForPlayer() == GameType.CREATIVE) {
                helper.fail("/gamemode creative must be stopped by a stage that does not have it");
                return;
            }
            if (!inbox.saysLocked()) {
                helper.fail("the player must be told the command is locked, got " + inbox);
                return;
            }

            // The value that the stages do not name still works.
            TestPlayers.run(player, "gamemode adventure");
            if (player.gameMode.getGameModeForPlayer() != GameType.ADVENTURE) {
                helper.fail("other values must stay open");
                return;
            }

            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /**
     * The reverse direction: a non-OP given one value by a stage may use that value and
     * no other.
     */
    @GameTest(template = "empty", batch = "hstgp_gate_value_grant")
    public static void aGivenValueOpensOnlyThatValueForANonOp(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        // The stage is made before the try, so the finally block always has a name to relock.
        String stage = TestStages.individual("gate_value_grant", "minecraft.gamemode.creative");

        try {
            TestStages.reload(server);
            // Unlocking comes first and forget follows, so that every check below runs after both.
            StageStates.unlockIndividual(stage, player);
            PermissionService.forget(player.getUUID());

            // A grant on one value alone must make the root node usable, or the player could never
            // reach that value.
            if (!TestPlayers.canUse(player, "gamemode")) {
                helper.fail("an entry on a value must open /gamemode in the tree");
                return;
            }

            TestPlayers.run(player, "gamemode creative");
            if (player.gameMode.getGameModeForPlayer() != GameType.CREATIVE) {
                helper.fail("the given value must work without OP");
                return;
            }

            // A value no entry names stays closed.
            Inbox inbox = TestPlayers.run(player, "gamemode adventure");
            // The mode is still CREATIVE from the step above. If it stayed CREATIVE, then
            // adventure was refused.
            if (player.gameMode.getGameModeForPlayer() != GameType.CREATIVE) {
                helper.fail("a value no stage names must stay closed to a non-OP");
                return;
            }
            // For a non-OP, a value outside the grant answers with vanilla's line. An operator who
            // loses a value to a stage is told it is locked instead.
            if (!inbox.mentions(UNKNOWN)) {
                helper.fail("a value outside the entry must answer like vanilla, got " + inbox);
                return;
            }

            helper.succeed();
        } finally {
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** In LOCKED mode the player must be told that the command is locked, not that it is unknown. */
    @GameTest(template = "empty", batch = "hstgp_gate_locked_word")
    public static void aTakenWordIsNamedAsLocked(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);

        try {
            TestStages.global("gate_locked_word", "minecraft.time");
            TestStages.reload(server);

            Inbox inbox = TestPlayers.run(player, "time set day");
            // Both conditions are required: the locked message must be there and the unknown line
            // must be absent.
            if (!inbox.saysLocked() || inbox.mentions(UNKNOWN)) {
                helper.fail("a hidden command must be named as locked in LOCKED mode, got " + inbox);
                return;
            }

            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /**
     * In VANILLA mode a stopped command, whether by word or by value, must answer with the
     * same line as an unknown command and must not say it is locked.
     */
    @GameTest(template = "empty", batch = "hstgp_gate_vanilla_mode")
    public static void theVanillaModeSaysUnknownCommand(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);

        try {
            // This is a server-wide setting. The finally block sets it back to LOCKED, which the
            // other tests expect.
            PermissionsConfig.setMessageMode(PermissionsConfig.MessageMode.VANILLA);
            // One entry takes a whole word and the other takes one value, so both ways of stopping
            // a command are checked in VANILLA mode.
            TestStages.global("gate_vanilla_mode", "minecraft.time", "minecraft.gamemode.creative");
            TestStages.reload(server);

            Inbox word = TestPlayers.run(player, "time set day");
            Inbox value = TestPlayers.run(player, "gamemode creative");

            if (!word.mentions(UNKNOWN) || word.saysLocked()
                    || !value.mentions(UNKNOWN) || value.saysLocked()) {
                helper.fail("VANILLA mode must look like an unknown command, got "
                        + word + " / " + value);
                return;
            }

            helper.succeed();
        } finally {
            PermissionsConfig.setMessageMode(PermissionsConfig.MessageMode.LOCKED);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** {@code /execute ... run} must not get around a taken value. */
    @GameTest(template = "empty", batch = "hstgp_gate_execute")
    public static void executeRunCannotSlipPastATakenValue(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);

        try {
            TestStages.global("gate_execute", "minecraft.gamemode.creative");
            TestStages.reload(server);

            // Only the final game mode is checked, because the answer from a command nested in
            // execute is not what matters here.
            TestPlayers.run(player, "execute run gamemode creative");
            if (player.gameMode.getGameModeForPlayer() == GameType.CREATIVE) {
                helper.fail("execute ... run must not get around a taken value");
                return;
            }

            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** The console runs a command even when a stage takes it. */
    @GameTest(template = "empty", batch = "hstgp_gate_console")
    public static void theConsoleRunsATakenValue(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        try {
            TestStages.global("gate_console", "minecraft.time.set");
            TestStages.reload(server);

            // This source is the server's own console, not a player. Suppressed output keeps the
            // command from writing to the log.
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    "time set 1000");

            // Day time keeps counting across days, so only the time of day is compared: for
            // example, 25000 % 24000 = 1000.
            if (helper.getLevel().getDayTime() % 24000 != 1000) {
                helper.fail("the console must run a taken command");
                return;
            }
            helper.succeed();
        } finally {
            TestStages.removeAll(server);
        }
    }
}

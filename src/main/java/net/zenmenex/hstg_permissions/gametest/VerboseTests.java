/*
 * Each test makes op players through TestPlayers, opens a watch with VerboseWatch.watch whose sink
 * adds every reported line to a list, runs a command as a player and then checks the list or
 * VerboseWatch.isWatching. The finally blocks always stop the watch and undo the op status,
 * because the watch and the op list live on the server and would otherwise reach into the tests
 * that run after. Each test has its own batch and uses the "empty" template.
 */
package net.zenmenex.hstg_permissions.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.zenmenex.hstg_permissions.gate.PermissionCheck;
import net.zenmenex.hstg_permissions.gate.VerboseWatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The verbose report: who hears what, filters, the console's log-only mode,
 * and that ending a watch - `verbose off` or logging out - really stops the
 * reports. */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class VerboseTests {

    private VerboseTests() {}

    /**
     * The players are not placed in the test structure, so the empty template is enough.
     */
    @GameTest(template = "empty", batch = "hstgp_verbose_line")
    public static void aWatcherSeesACommandWithTheCheckLine(GameTestHelper test) {
        // Both players are ops at level 4, so vanilla's operator requirement on /time does not
        // refuse the command before it is reported.
        ServerPlayer watcher = TestPlayers.createOp(test);
        ServerPlayer player = TestPlayers.createOp(test);
        List<Component> seen = new ArrayList<>();
        try {
            // An empty filter watches every player; seen::add is the sink the report lines go to.
            VerboseWatch.watch(watcher.getUUID(), Optional.empty(), seen::add);

            // run sends the text to the server dispatcher; the report comes from
            // VerboseWatch.onCommand, which CommandEventGate.onCommand calls for each player
            // command.
            TestPlayers.run(player, "time set day");

            // The report must contain the line the permission check gives.
            String expected = CheckTests.flatten(PermissionCheck.of(player, "time set day").line());
            // Exactly one line is required: none means the command went unreported, two would mean
            // it was reported twice.
            if (seen.size() != 1 || !CheckTests.flatten(seen.get(0)).contains(expected)) {
                test.fail("the watcher must get one line saying what check says, got " + seen);
                return;
            }
            test.succeed();
        } finally {
            // Stopping here, and not only after success, keeps a failed test's watch from feeding
            // later commands into this list.
            VerboseWatch.stop(watcher.getUUID());
            // cleanUp also makes PermissionService forget the player, so no cached decision
            // outlives the test.
            TestPlayers.cleanUp(watcher);
            TestPlayers.cleanUp(player);
        }
    }

    @GameTest(template = "empty", batch = "hstgp_verbose_filter")
    public static void aFilterShowsOnlyThatPlayer(GameTestHelper test) {
        ServerPlayer watcher = TestPlayers.createOp(test);
        ServerPlayer watched = TestPlayers.createOp(test);
        ServerPlayer other = TestPlayers.createOp(test);
        List<Component> seen = new ArrayList<>();
        try {
            // The filter holds the watched player's UUID, so only that player's commands should
            // reach the sink.
            VerboseWatch.watch(watcher.getUUID(), Optional.of(watched.getUUID()), seen::add);

            // The other player goes first while the list is still empty, so any line at all proves
            // the filter let them through.
            TestPlayers.run(other, "time set day");
            if (!seen.isEmpty()) {
                test.fail("a filtered watcher must not see other players, got " + seen);
                return;
            }
            TestPlayers.run(watched, "time set day");
            // One line, not more, shows the watched command arrived and the earlier one still
            // added nothing.
            if (seen.size() != 1) {
                test.fail("a filtered watcher must see the watched player, got " + seen);
                return;
            }
            test.succeed();
        } finally {
            VerboseWatch.stop(watcher.getUUID());
            TestPlayers.cleanUp(watcher);
            TestPlayers.cleanUp(watched);
            TestPlayers.cleanUp(other);
        }
    }

    @GameTest(template = "empty", batch = "hstgp_verbose_off")
    public static void offStopsIt(GameTestHelper test) {
        ServerPlayer watcher = TestPlayers.createOp(test);
        ServerPlayer player = TestPlayers.createOp(test);
        List<Component> seen = new ArrayList<>();
        try {
            VerboseWatch.watch(watcher.getUUID(), Optional.empty(), seen::add);
            // The watch is stopped before any command runs, so the check below tests that stop
            // really detaches the sink.
            VerboseWatch.stop(watcher.getUUID());

            TestPlayers.run(player, "time set day");
            if (!seen.isEmpty()) {
                test.fail("after off nothing may arrive, got " + seen);
                return;
            }
            test.succeed();
        } finally {
            VerboseWatch.stop(watcher.getUUID());
            TestPlayers.cleanUp(watcher);
            TestPlayers.cleanUp(player);
        }
    }

    @GameTest(template = "empty", batch = "hstgp_verbose_logout")
    public static void loggingOutStopsIt(GameTestHelper test) {
        ServerPlayer watcher = TestPlayers.createOp(test);
        try {
            // The sink discards lines; only whether the watch still exists is checked.
            VerboseWatch.watch(watcher.getUUID(), Optional.empty(), line -> {});

            // The logout event is posted straight on the NeoForge bus without a real disconnect,
            // so the watch must end through a listener on that event.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(watcher));

            if (VerboseWatch.isWatching(watcher.getUUID())) {
                test.fail("logging out must end the watch");
                return;
            }
            test.succeed();
        } finally {
            VerboseWatch.stop(watcher.getUUID());
            TestPlayers.cleanUp(watcher);
        }
    }

    @GameTest(template = "empty", batch = "hstgp_verbose_console")
    public static void theConsoleWatchesOnlyTheLog(GameTestHelper test) {
        ServerPlayer player = TestPlayers.createOp(test);
        List<Component> seen = new ArrayList<>();
        try {
            // The console watches, but nothing reaches its sink - it only logs.
            VerboseWatch.watch(VerboseWatch.CONSOLE, Optional.empty(), seen::add);

            TestPlayers.run(player, "time set day");
            // Both halves matter: the console must still count as watching, and its sink must stay
            // empty.
            if (!VerboseWatch.isWatching(VerboseWatch.CONSOLE) || !seen.isEmpty()) {
                test.fail("the console watches the log only, got " + seen);
                return;
            }
            test.succeed();
        } finally {
            VerboseWatch.stop(VerboseWatch.CONSOLE);
            TestPlayers.cleanUp(player);
        }
    }
}

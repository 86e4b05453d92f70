/*
 * Game tests for the rank decoration that stages put on player names. Each test registers a stage
 * with a prefix and suffix, reloads stages, changes the stage's state, then calls
 * RankUpdates.apply and reads back the chat display name and the tab-list name. Config switches
 * for chat and name tags are turned off inside a test and set back to true in its finally block.
 * Each test that registers a stage ends by relocking it, removing the test player and removing all
 * test stages, so state shared through the server and config does not carry into the next test.
 */
package net.zenmenex.hstg_permissions.gametest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.network.RanksPayload;
import net.zenmenex.hstg_permissions.rank.Rank;
import net.zenmenex.hstg_permissions.rank.RankUpdates;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class RankTests {

    /**
     * The name the tests expect TestPlayers.create to give its player; every expected string is
     * built from it, so the two must stay in step.
     */
    private static final String NAME = "hstgp_test";

    private RankTests() {}

    /**
     * A batch of its own keeps this test from running alongside other tests that reload stages or
     * flip config.
     */
    @GameTest(template = "empty", batch = "hstgp_rank_held")
    public static void aHeldStageDecoratesTheNames(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        String stage = TestStages.individualWithRank("rank_held", "&c[Admin]", "&7★", 10);
        try {
            // The reload comes after registering the stage and before unlocking it, so the stage
            // is known when it is unlocked and when ranks are computed.
            TestStages.reload(server);
            StageStates.unlockIndividual(stage, player);

            // Names are rewritten here, by an explicit apply for this one player; the unlock above
            // is not relied on to do it.
            RankUpdates.apply(server, List.of(player));

            String chat = player.getDisplayName().getString();
            String tab = tabName(player);
            // The expected chat name is prefix, space, name, space, suffix: "&c[Admin]" and "&7★"
            // give "§c[Admin] hstgp_test §7★", and the tab name must equal it exactly.
            if (!chat.equals("§c[Admin] " + NAME + " §7★") || !tab.equals(chat)) {
                helper.fail("a rank stage must decorate both names, got '" + chat + "' / '" + tab + "'");
                return;
            }
            helper.succeed();
        } finally {
            // Runs whether the test passed, failed or threw, so the player does not keep the stage
            // into later tests.
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** Losing the stage must take the rank away again, not leave it stuck on the name. */
    @GameTest(template = "empty", batch = "hstgp_rank_lost")
    public static void losingTheStageRemovesIt(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        // The suffix is empty, so a leftover rank would show only as the prefix.
        String stage = TestStages.individualWithRank("rank_lost", "[Admin]", "", 10);
        try {
            TestStages.reload(server);
            StageStates.unlockIndividual(stage, player);
            RankUpdates.apply(server, List.of(player));

            // Relocking is followed by a second apply; the check measures what apply makes of a
            // player who no longer holds the stage.
            StageStates.relockIndividual(stage, player);
            RankUpdates.apply(server, List.of(player));

            String chat = player.getDisplayName().getString();
            String tab = tabName(player);
            if (!chat.equals(NAME) || !tab.equals(NAME)) {
                helper.fail("a lost rank must leave the names, got '" + chat + "' / '" + tab + "'");
                return;
            }
            helper.succeed();
        } finally {
            // Relocking again here covers a failure that happens before the relock above.
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** Global stages give no rank. */
    @GameTest(template = "empty", batch = "hstgp_rank_global")
    public static void aGlobalStageGivesNoRank(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        // Registered as global and unlocked for the level rather than for a player, so the player
        // holds no stage of their own.
        String stage = TestStages.globalWithRank("rank_global", "[World]", "", 10);
        try {
            TestStages.reload(server);
            StageStates.unlockGlobal(stage, helper.getLevel());

            RankUpdates.apply(server, List.of(player));

            String chat = player.getDisplayName().getString();
            if (!chat.equals(NAME)) {
                helper.fail("a global stage must give no rank, got '" + chat + "'");
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockGlobal(stage, helper.getLevel());
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** The chat prefix can be switched off without losing it for the tab list. */
    @GameTest(template = "empty", batch = "hstgp_rank_chat_off")
    public static void theChatSwitchTurnsItOff(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        String stage = TestStages.individualWithRank("rank_chat_off", "[Admin]", "", 10);
        try {
            // Switched off before the reload and apply, so the apply already sees chat ranks off.
            PermissionsConfig.setRankInChat(false);
            TestStages.reload(server);
            StageStates.unlockIndividual(stage, player);

            RankUpdates.apply(server, List.of(player));

            String chat = player.getDisplayName().getString();
            String tab = tabName(player);
            // Chat must stay plain while the tab keeps the rank: "[Admin]", a space, then the
            // name, with the empty suffix adding nothing, gives "[Admin] hstgp_test".
            if (!chat.equals(NAME) || !tab.equals("[Admin] " + NAME)) {
                helper.fail("only the chat may lose the rank, got '" + chat + "' / '" + tab + "'");
                return;
            }
            helper.succeed();
        } finally {
            // Puts the chat switch back to true even on failure, so later tests see ranks in chat
            // again.
            PermissionsConfig.setRankInChat(true);
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** No rank means nothing is overwritten: a player without stages looks untouched. */
    @GameTest(template = "empty", batch = "hstgp_rank_none")
    public static void noRankLeavesTheNameAlone(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // This test registers no stage, so apply runs for a player without any rank stage.
        ServerPlayer player = TestPlayers.create(helper);
        try {
            RankUpdates.apply(server, List.of(player));

            String chat = player.getDisplayName().getString();
            // The tab name is checked for null directly rather than through tabName, because a tab
            // name set to the plain name would pass tabName but still be a change.
            if (!chat.equals(NAME) || player.getTabListDisplayName() != null) {
                helper.fail("without a rank nothing may change, got '" + chat + "' / "
                        + player.getTabListDisplayName());
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(player);
        }
    }

    /**
     * The payload carries the prefix/suffix, and an empty one once name tags
     * are disabled.
     */
    @GameTest(template = "empty", batch = "hstgp_rank_payload")
    public static void thePayloadCarriesTheRank(GameTestHelper helper) {
        // A fixed id the built entry must echo back; no player or server is needed for this test.
        UUID id = new UUID(0, 7);
        try {
            // Built before the name-tag switch is turned off, so this payload reflects the setting
            // at true and the second one at false.
            RanksPayload shown = RankUpdates.payload(false,
                Map.of(id, new Rank("[A]", "x")));

            PermissionsConfig.setRankInNameTag(false);
            RanksPayload hidden = RankUpdates.payload(false,
                Map.of(id, new Rank("[A]", "x")));

            RanksPayload.Entry entry = shown.entries().get(0);
            if (!entry.player().equals(id) || !entry.prefix().equals("[A]") || !entry.suffix().equals("x")) {
                helper.fail("the payload must carry the rank, got " + shown);
                return;
            }
            // get(0) requires the hidden payload to still hold an entry; it must carry an empty
            // prefix and suffix rather than be dropped.
            RanksPayload.Entry blank = hidden.entries().get(0);
            if (!blank.prefix().isEmpty() || !blank.suffix().isEmpty()) {
                helper.fail("with name tags off the payload must clear the rank, got " + hidden);
                return;
            }
            helper.succeed();
        } finally {
            // Restores the name-tag switch to true for later tests.
            PermissionsConfig.setRankInNameTag(true);
        }
    }

    /**
     * The tab-list name as text, or NAME when none is set, so an unset tab name compares equal to
     * the plain name.
     */
    private static String tabName(ServerPlayer player) {
        Component tab = player.getTabListDisplayName();
        return tab == null ? NAME : tab.getString();
    }
}

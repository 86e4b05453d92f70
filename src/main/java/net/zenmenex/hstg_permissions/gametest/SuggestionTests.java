/*
 * Game tests for which /gamemode modes the command dispatcher suggests to different sources once
 * stages own mode nodes. The suggest helper parses the input for a given source, collects
 * Brigadier's completion texts and sorts them. Each test registers stages, reloads them,
 * optionally unlocks one, and compares the suggestions for "gamemode " with an expected list.
 */
package net.zenmenex.hstg_permissions.gametest;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenmenex.historystages.api.stage.StageStates;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class SuggestionTests {

    private SuggestionTests() {}

    /** Sorted completion texts the dispatcher offers the source for the input. */
    static List<String> suggest(MinecraftServer server, CommandSourceStack source, String input) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        // join() blocks until the suggestion future completes, so the helper returns only finished
        // results.
        Suggestions result = dispatcher.getCompletionSuggestions(dispatcher.parse(input, source)).join();
        // Only the texts are kept; the range and tooltip of each suggestion are dropped.
        List<String> texts = new ArrayList<>();
        for (Suggestion suggestion : result.getList()) texts.add(suggestion.getText());
        // Sorting lets callers compare with a fixed alphabetical list regardless of the order the
        // dispatcher returns.
        Collections.sort(texts);
        return texts;
    }

    /** A non-op with individual stages may only be offered the modes its stages grant. */
    @GameTest(template = "empty", batch = "hstgp_suggest_role")
    public static void aRoleIsOfferedOnlyItsModes(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.create(helper);
        // The stage grants two mode nodes, not the whole gamemode node.
        String stage = TestStages.individual("suggest_role", "minecraft.gamemode.survival",
            "minecraft.gamemode.spectator");
        try {
            TestStages.reload(server);
            StageStates.unlockIndividual(stage, player);

            // The trailing space asks for the next argument, the mode, rather than completions of
            // the command name.
            List<String> offered = suggest(server, player.createCommandSourceStack(), "gamemode ");
            // Sorted, the granted survival and spectator read as spectator, survival; adventure
            // and creative must be absent.
            if (!offered.equals(List.of("spectator", "survival"))) {
                helper.fail("a non-op with survival and spectator must be offered exactly those, got " + offered);
                return;
            }
            helper.succeed();
        } finally {
            StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** The op keeps everything except the mode a stage it lacks owns. */
    @GameTest(template = "empty", batch = "hstgp_suggest_op")
    public static void anOpIsOfferedAllButTheTakenMode(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer op = TestPlayers.createOp(helper);
        // The stage is global and never unlocked, so the op lacks it and should lose only
        // creative.
        TestStages.global("suggest_op", "minecraft.gamemode.creative");
        try {
            TestStages.reload(server);

            List<String> offered = suggest(server, op.createCommandSourceStack(), "gamemode ");
            // Exact match: the op keeps adventure, spectator and survival and nothing else.
            if (!offered.equals(List.of("adventure", "spectator", "survival"))) {
                helper.fail("creative belongs to a stage the op lacks, so it must not be offered, got " + offered);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /** The console has no stages and is never checked, so it is offered everything. */
    @GameTest(template = "empty", batch = "hstgp_suggest_console")
    public static void theConsoleIsOfferedEveryMode(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        TestStages.global("suggest_console", "minecraft.gamemode.creative");
        try {
            TestStages.reload(server);

            // The server's own command source, the console, is used in place of a player.
            List<String> offered = suggest(server, server.createCommandSourceStack(), "gamemode ");
            // containsAll rather than equals, so extra suggestions for the console do not fail the
            // test; creative must be among them despite the stage.
            if (!offered.containsAll(List.of("adventure", "creative", "spectator", "survival"))) {
                helper.fail("the console is never checked, so it must be offered every mode, got " + offered);
            } else {
                helper.succeed();
            }
        } finally {
            TestStages.removeAll(server);
        }
    }
}

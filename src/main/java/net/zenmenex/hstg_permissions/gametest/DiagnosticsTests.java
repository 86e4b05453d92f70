/*
 * Runs the /history check and /history report commands on a live game-test server against a global
 * stage holding one malformed and one unknown command entry, and checks their output text. Each
 * command's feedback is captured in an Inbox set as the command source. The stage is removed in a
 * finally block, so later tests in the batch start without it even when a check fails.
 */
package net.zenmenex.hstg_permissions.gametest;

import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The stage checks and the report section, as /history prints them. */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class DiagnosticsTests {

    private DiagnosticsTests() {}

    /**
     * A bad entry is an error and an entry for a command that does not exist a warning; the report carries the
     * protected commands and how many command words are guarded.
     */
    @GameTest(template = "empty", batch = "hstgp_diagnostics")
    public static void checkAndReportDescribeTheEntries(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        try {
            // 'a..b' has an empty segment and cannot parse, while the second entry parses but
            // names no registered command.
            TestStages.global("diagnostics", "a..b", "minecraft.nosuchcommand");
            // Reloads so the new stage is read before the commands run.
            TestStages.reload(server);

            Inbox check = run(server, "history check");
            if (!check.mentions("command.historystages.check.error") || !check.toString().contains("'a..b'")
                    || !check.mentions("command.historystages.check.warning")
                    || !check.toString().contains("'minecraft.nosuchcommand'")) {
                helper.fail("/history check must give an error for a..b and a warning for the unknown command, got " + check);
                return;
            }
            String report = run(server, "history report").toString();
            // The expected texts are built from the live config and command tree, so the test
            // follows whatever protected list and command set the server has.
            if (!report.contains("Protected commands: " + String.join(", ", PermissionsConfig.protectedCommands()))
                    || !report.contains("Guarded command words: " + PermissionService.tree().literalCount())) {
                helper.fail("/history report must carry the protected commands and the guarded word count, got " + report);
                return;
            }
            helper.succeed();
        } finally {
            TestStages.removeAll(server);
        }
    }

    private static Inbox run(MinecraftServer server, String command) {
        Inbox inbox = new Inbox();
        // performPrefixedCommand takes the text with or without a leading slash, and withSource
        // sends the command's feedback to the Inbox.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSource(inbox), command);
        return inbox;
    }
}

/*
 * Game tests for the settings that shape the locked-command message and the protected command
 * list. Message tests write a text through PermissionsSettings.MESSAGE_TEXT, register a global
 * stage owning minecraft.time that the operator lacks, run "time query daytime" and inspect what
 * the player received. Each of them writes the default text back in finally. The last test writes
 * the protected list and queries PermissionsConfig.protection() directly, with no server or
 * player.
 */
package net.zenmenex.hstg_permissions.gametest;

import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.config.PermissionsSettings;
import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.rules.ProtectedListValue;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class SettingsTests {

    /**
     * Lang key of the built-in locked message; finding it in the inbox shows the fallback was used
     * instead of a configured text.
     */
    private static final String LOCKED = "message.hstg_permissions.command_locked";

    private SettingsTests() {}

    /** The admin's own locked message replaces the default and the lang key. */
    @GameTest(template = "empty", batch = "hstgp_settings_text")
    public static void aCustomMessageReplacesTheDefault(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // An operator is used so that a refusal of /time can only come from the stage.
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            // Written first, so the text is in place before any command is run.
            PermissionsSettings.MESSAGE_TEXT.write().accept("&cNope {command}");
            TestStages.global("settings_text", "minecraft.time");
            TestStages.reload(server);

            Inbox inbox = TestPlayers.run(player, "time query daytime");
            // {command} expands to the typed input: "&cNope {command}" run as "time query daytime"
            // must yield "§cNope time query daytime", with no lang key alongside.
            if (!inbox.toString().contains("§cNope time query daytime")
                    || inbox.mentions(LOCKED)) {
                helper.fail("the admin's own text must replace the default, got " + inbox);
                return;
            }
            helper.succeed();
        } finally {
            // Writes back the same default text the other tests set, so the next test starts from
            // it whatever this one changed.
            PermissionsSettings.MESSAGE_TEXT.write().accept(
                "&cThis command is still locked. &7Needs: &e{stage}");
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** The default text names the missing stage through {stage}. */
    @GameTest(template = "empty", batch = "hstgp_settings_default_text")
    public static void theDefaultNamesTheStage(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            // Set explicitly rather than relying on whatever text an earlier test left behind.
            PermissionsSettings.MESSAGE_TEXT.write().accept(
                "&cThis command is still locked. &7Needs: &e{stage}");
            TestStages.global("settings_default", "minecraft.time");
            TestStages.reload(server);

            Inbox inbox = TestPlayers.run(player, "time query daytime");
            // {stage} expands to the stage's display name, here "settings_default", and the lang
            // key must not appear.
            if (!inbox.toString().contains("settings_default") || inbox.mentions(LOCKED)) {
                helper.fail("the default text must name the missing stage, got " + inbox);
                return;
            }
            helper.succeed();
        } finally {
            PermissionsSettings.MESSAGE_TEXT.write().accept(
                "&cThis command is still locked. &7Needs: &e{stage}");
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A stage that hides its name keeps it hidden here, shown as ???. */
    @GameTest(template = "empty", batch = "hstgp_settings_hidden_hints")
    public static void aStageWithoutHintsKeepsItsName(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            PermissionsSettings.MESSAGE_TEXT.write().accept(
                "&cThis command is still locked. &7Needs: &e{stage}");
            // The same setup as the default-text test except that the stage hides its hints, so
            // only that difference can explain a different message.
            TestStages.globalWithoutHints("settings_secret", "minecraft.time");
            TestStages.reload(server);

            Inbox inbox = TestPlayers.run(player, "time query daytime");
            // The placeholder must become "???" and the stage's name must appear nowhere in the
            // message.
            if (!inbox.toString().contains("???") || inbox.toString().contains("settings_secret")) {
                helper.fail("a stage that hides its hints must show as ???, got " + inbox);
                return;
            }
            helper.succeed();
        } finally {
            PermissionsSettings.MESSAGE_TEXT.write().accept(
                "&cThis command is still locked. &7Needs: &e{stage}");
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** An empty text falls back to the lang key. */
    @GameTest(template = "empty", batch = "hstgp_settings_empty_text")
    public static void anEmptyMessageUsesTheLangKey(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer player = TestPlayers.createOp(helper);
        try {
            PermissionsSettings.MESSAGE_TEXT.write().accept("");
            TestStages.global("settings_empty_text", "minecraft.time");
            TestStages.reload(server);

            Inbox inbox = TestPlayers.run(player, "time query daytime");
            // Only the key's presence is checked; whatever else the message holds is not.
            if (!inbox.mentions(LOCKED)) {
                helper.fail("an empty text must fall back to the lang key, got " + inbox);
                return;
            }
            helper.succeed();
        } finally {
            PermissionsSettings.MESSAGE_TEXT.write().accept(
                "&cThis command is still locked. &7Needs: &e{stage}");
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A written protected list replaces the previous one and takes effect at once. */
    @GameTest(template = "empty", batch = "hstgp_settings_protected")
    public static void theProtectedListIsWrittenAndApplied(GameTestHelper helper) {
        try {
            PermissionsSettings.PROTECTED.write().accept("time");

            // A bare "time" entry must match the command target time in the minecraft namespace.
            if (!PermissionsConfig.protection().isProtected(CommandTarget.of("minecraft", "time"))) {
                helper.fail("a written entry must be protected");
                return;
            }
            // op stands for any target that is not in the written list; it must report unprotected
            // whatever the list held before.
            if (PermissionsConfig.protection().isProtected(CommandTarget.of("minecraft", "op"))) {
                helper.fail("an entry that left the list must no longer be protected");
                return;
            }
            helper.succeed();
        } finally {
            // Restores the default list, joined into the same text form the setting accepts, even
            // if a check failed.
            PermissionsSettings.PROTECTED.write()
                .accept(ProtectedListValue.join(ProtectionRules.DEFAULT_PROTECTED));
        }
    }
}

/*
 * Drives PermissionCheck.of with a player and a typed command line, then asserts on the outcome
 * and on the line it produces. The stages behind each case are written with TestStages and
 * reloaded into the server. The tests cover a held stage allowing, an unheld stage locking,
 * Minecraft deciding when no stage applies, protected and never-lockable commands, hidden stages
 * and unreadable input. They also run the hstgperms check and verbose commands from the console.
 * Each test sets up in try and undoes in finally: it relocks any unlocked individual stage first,
 * then removes the players, then removes all test stages. The flatten and mentions helpers turn a
 * chat component into one string, so the assertions can search it for stage ids, entries and
 * translation keys.
 */
package net.zenmenex.hstg_permissions.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The check, over the real resolver and the real rule file. */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class CheckTests {

    /**
     * These are translation keys the check must put in its line as notes; mentions searches for
     * each key followed by an opening parenthesis, the form in which flatten writes a translatable
     * key.
     */
    private static final String NOTE_PROTECTED = "command.hstg_permissions.check.note.protected";
    private static final String NOTE_NEVER_LOCKABLE = "command.hstg_permissions.check.note.never_lockable";

    private CheckTests() {}

    /** A held stage allows the command and says which stage and entry allow it. */
    @GameTest(template = "empty", batch = "hstgp_check_allowed")
    public static void aHeldStageAllowsAndIsNamed(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var player = TestPlayers.create(helper);
        // The returned stage id is used for both the unlock and the relock in finally; it is
        // created before try, so finally always has it.
        String stage = TestStages.individual("check_allowed", "minecraft.time");
        try {
            TestStages.reload(server);
            net.zenmenex.historystages.api.stage.StageStates.unlockIndividual(stage, player);
            net.zenmenex.hstg_permissions.gate.PermissionService.forget(player.getUUID());

            // The line has no leading slash here, while aTypedValueCounts passes one with a slash,
            // so both forms must be read.
            var result = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(player, "time set day");
            String text = flatten(result.line());
            // The flattened line must name both the stage and the entry.
            if (result.outcome() != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.ALLOWED_BY_STAGE
                    || !text.contains("check_allowed") || !text.contains("minecraft.time")) {
                // The stage id check_allowed and the entry minecraft.time must both appear in the
                // flattened text, either as plain text or inside translation arguments.
                helper.fail("a held stage must allow and be named with its entry, got "
                        + result.outcome() + " " + text);
                return;
            }
            helper.succeed();
        } finally {
            // The relock runs first, while the player still exists; then the player and the stage
            // files are removed.
            net.zenmenex.historystages.api.stage.StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** A missing stage locks the command and names the stage. */
    @GameTest(template = "empty", batch = "hstgp_check_locked")
    public static void aMissingStageLocksAndIsNamed(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var op = TestPlayers.createOp(helper);
        try {
            // This is a global stage the op does not hold; the expected LOCKED shows that a
            // missing stage overrides the op's own Minecraft permission.
            TestStages.global("check_locked", "minecraft.time");
            TestStages.reload(server);

            var result = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(op, "time set day");
            if (result.outcome() != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.LOCKED
                    || !flatten(result.line()).contains("check_locked")) {
                helper.fail("a missing stage must lock and be named, got "
                        + result.outcome() + " " + flatten(result.line()));
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /** Without any stage Minecraft decides: a guest is denied, an operator allowed. */
    @GameTest(template = "empty", batch = "hstgp_check_minecraft")
    public static void noStageLeavesItToMinecraft(GameTestHelper helper) {
        // No stage is written or reloaded here, so the only thing that differs between the two
        // players is their Minecraft permission.
        var guest = TestPlayers.create(helper);
        var op = TestPlayers.createOp(helper);
        try {
            var forGuest = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(guest, "time set day").outcome();
            var forOp = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(op, "time set day").outcome();
            if (forGuest != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.MINECRAFT_DENIES
                    || forOp != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.MINECRAFT_ALLOWS) {
                helper.fail("without a stage Minecraft decides, got " + forGuest + " / " + forOp);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(guest);
            TestPlayers.cleanUp(op);
        }
    }

    /** A typed command is checked as typed. */
    @GameTest(template = "empty", batch = "hstgp_check_value")
    public static void aTypedValueCounts(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var op = TestPlayers.createOp(helper);
        try {
            // The entry names only the creative value, not the whole gamemode command.
            TestStages.global("check_value", "minecraft.gamemode.creative");
            TestStages.reload(server);

            var creative = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(op, "gamemode creative").outcome();
            // The leading slash is accepted. Adventure is not named by any entry, so it falls back
            // to Minecraft, which allows an op.
            var adventure = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(op, "/gamemode adventure").outcome();
            if (creative != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.LOCKED
                    || adventure != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.MINECRAFT_ALLOWS) {
                helper.fail("only the typed value may be locked, got " + creative + " / " + adventure);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /** The command behind "execute ... run" is checked, not "execute" itself. */
    @GameTest(template = "empty", batch = "hstgp_check_execute")
    public static void executeRunIsCheckedToTheEnd(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var op = TestPlayers.createOp(helper);
        try {
            TestStages.global("check_execute", "minecraft.gamemode.creative");
            TestStages.reload(server);

            // Only the command after run is covered by the creative entry and execute itself has
            // no stage, so LOCKED can only come from the inner gamemode creative.
            var outcome = net.zenmenex.hstg_permissions.gate.PermissionCheck
                    .of(op, "execute run gamemode creative").outcome();
            if (outcome != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.LOCKED) {
                helper.fail("the command behind execute ... run must be checked, got " + outcome);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /** Protected commands stay with Minecraft and are said to, even when a stage would allow. */
    @GameTest(template = "empty", batch = "hstgp_check_protected")
    public static void theProtectedListIsNoted(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var player = TestPlayers.create(helper);
        // After the unlock the player holds a stage naming minecraft.op, yet the expected outcome
        // is MINECRAFT_DENIES: the protected list wins over the stage, and this plain player lacks
        // op permission in Minecraft.
        String stage = TestStages.individual("check_protected", "minecraft.op");
        try {
            TestStages.reload(server);
            net.zenmenex.historystages.api.stage.StageStates.unlockIndividual(stage, player);
            net.zenmenex.hstg_permissions.gate.PermissionService.forget(player.getUUID());

            // hstgp_test fills the player-name argument, so the line parses as a complete op
            // command.
            var result = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(player, "op hstgp_test");
            if (result.outcome() != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.MINECRAFT_DENIES
                    || !mentions(result.line(), NOTE_PROTECTED)) {
                helper.fail("a protected command must stay with Minecraft and say why, got "
                        + result.outcome() + " " + flatten(result.line()));
                return;
            }
            helper.succeed();
        } finally {
            net.zenmenex.historystages.api.stage.StageStates.relockIndividual(stage, player);
            TestPlayers.cleanUp(player);
            TestStages.removeAll(server);
        }
    }

    /** The never-lockable commands are noted as well. */
    @GameTest(template = "empty", batch = "hstgp_check_history")
    public static void historyIsNotedAsNeverLockable(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var op = TestPlayers.createOp(helper);
        try {
            TestStages.global("check_history", "historystages.history");
            TestStages.reload(server);

            var result = net.zenmenex.hstg_permissions.gate.PermissionCheck.of(op, "history reload");
            // Any outcome except LOCKED passes, as long as the never-lockable note is in the line;
            // the stage on historystages.history must not lock the command.
            if (result.outcome() == net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.LOCKED
                    || !mentions(result.line(), NOTE_NEVER_LOCKABLE)) {
                helper.fail("/history must never be locked and say why, got "
                        + result.outcome() + " " + flatten(result.line()));
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /** The check is for admins, so it names hidden stages too. */
    @GameTest(template = "empty", batch = "hstgp_check_hidden")
    public static void hiddenStagesAreStillNamed(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var op = TestPlayers.createOp(helper);
        try {
            // The setup is the same as in the locked test, except that the stage is written
            // without hints.
            TestStages.globalWithoutHints("check_hidden", "minecraft.time");
            TestStages.reload(server);

            String text = flatten(net.zenmenex.hstg_permissions.gate.PermissionCheck
                    .of(op, "time set day").line());
            // The real stage id must appear, and the text must contain no "???".
            if (!text.contains("check_hidden") || text.contains("???")) {
                helper.fail("the check is for admins and must name hidden stages, got " + text);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
            TestStages.removeAll(server);
        }
    }

    /** A line that is no command is unreadable. */
    @GameTest(template = "empty", batch = "hstgp_check_unreadable")
    public static void nonsenseIsUnreadable(GameTestHelper helper) {
        var op = TestPlayers.createOp(helper);
        try {
            var outcome = net.zenmenex.hstg_permissions.gate.PermissionCheck
                    .of(op, "gamemode banana").outcome();
            if (outcome != net.zenmenex.hstg_permissions.gate.PermissionCheck.Outcome.UNREADABLE) {
                helper.fail("a line that is no command must say so, got " + outcome);
                return;
            }
            helper.succeed();
        } finally {
            TestPlayers.cleanUp(op);
        }
    }

    /** The command belongs to this addon and is never lockable. */
    @GameTest(template = "empty", batch = "hstgp_check_command_owner")
    public static void theCommandBelongsToThisAddon(GameTestHelper helper) {
        // This needs no player, stage or reload: the target is looked up in the permission
        // service's command tree from the root literal hstgperms alone, so there is nothing to
        // clean up.
        var target = net.zenmenex.hstg_permissions.gate.PermissionService.tree().targetFor(java.util.List.of("hstgperms"));
        // There are two conditions: the owning mod id is hstg_permissions, and the configured
        // protection reports the target as never lockable.
        if (!target.mod().equals("hstg_permissions")
                || !net.zenmenex.hstg_permissions.config.PermissionsConfig.protection().isNeverLockable(target)) {
            helper.fail("/hstgperms must belong to this addon and never be lockable, got " + target.mod());
            return;
        }
        helper.succeed();
    }

    /** Run from the command line, the check answers the console and looks the player up. */
    @GameTest(template = "empty", batch = "hstgp_check_command_console")
    public static void checkAnswersTheConsole(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        // Inbox receives the command's output, so console.mentions can search what the command
        // sent back.
        var console = new Inbox();
        // This is the server's own command source, and this test creates no player, so @p finds
        // nobody.
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSource(console), "hstgperms check @p time set day");

        // The not-found key proves that hstgperms check parsed up to its player argument and tried
        // to resolve it; an unknown command would fail with a different key.
        if (!console.mentions("argument.entity.notfound.player")) {
            helper.fail("/hstgperms check must exist and look the player up, got " + console);
            return;
        }
        helper.succeed();
    }

    /** Verbose can be switched on and off. */
    @GameTest(template = "empty", batch = "hstgp_check_command_verbose")
    public static void verboseOnAndOffFromTheConsole(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        // withSuppressedOutput keeps the on/off feedback from being sent anywhere; the assertions
        // read only VerboseWatch state.
        var console = server.createCommandSourceStack().withSuppressedOutput();
        try {
            server.getCommands().performPrefixedCommand(console, "hstgperms verbose on");
            // VerboseWatch.CONSOLE is the watcher key that the console source maps to.
            if (!net.zenmenex.hstg_permissions.gate.VerboseWatch.isWatching(
                    net.zenmenex.hstg_permissions.gate.VerboseWatch.CONSOLE)) {
                helper.fail("verbose on from the console must watch");
                return;
            }
            server.getCommands().performPrefixedCommand(console, "hstgperms verbose off");
            if (net.zenmenex.hstg_permissions.gate.VerboseWatch.isWatching(
                    net.zenmenex.hstg_permissions.gate.VerboseWatch.CONSOLE)) {
                helper.fail("verbose off must stop watching");
                return;
            }
            helper.succeed();
        } finally {
            // Whatever happens here, the flag must not stay on.
            net.zenmenex.hstg_permissions.gate.VerboseWatch.stop(
                    net.zenmenex.hstg_permissions.gate.VerboseWatch.CONSOLE);
        }
    }

    /** The translation keys and plain text of a component, flattened for matching and logging. */
    static String flatten(net.minecraft.network.chat.Component component) {
        // Walks the component depth first. A translatable node writes key(arg;arg;), with
        // component arguments flattened recursively and other arguments written through
        // String.valueOf. A plain-text node writes its text, and any other content writes nothing.
        // For example, key a.b with arguments "x" and a literal y, plus a literal sibling z,
        // flattens to a.b(x;y;)z.
        var text = new StringBuilder();
        if (component.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tr) {
            text.append(tr.getKey()).append('(');
            for (Object arg : tr.getArgs()) {
                // A null argument becomes "null" through String.valueOf, and each argument, even
                // the last, is followed by a semicolon.
                text.append(arg instanceof net.minecraft.network.chat.Component c ? flatten(c) : String.valueOf(arg))
                        .append(';');
            }
            text.append(')');
        } else {
            // Contents such as score, selector or keybind add no text; only their siblings still
            // count.
            text.append(component.getContents() instanceof net.minecraft.network.chat.contents.PlainTextContents ptc ? ptc.text() : "");
        }
        // Siblings come after the node's own text and arguments, so the string follows the order
        // in which the component reads.
        for (net.minecraft.network.chat.Component sibling : component.getSiblings()) {
            text.append(flatten(sibling));
        }
        return text.toString();
    }

    /** Whether the component uses the translation {@code langKey}. */
    static boolean mentions(net.minecraft.network.chat.Component component, String langKey) {
        // The trailing parenthesis ties the match to a translatable key as flatten writes it.
        // Plain text equal to the key does not match, and neither does a longer key that merely
        // starts with langKey, such as a.b.c when langKey is a.b.
        return flatten(component).contains(langKey + "(");
    }
}

/*
 * Checks every typed command a real player sends, after vanilla has parsed it, against the
 * permission rules from PermissionService. Commands from non-players, fake players, or while no
 * command tree exists pass untouched. A command that failed to parse is only checked in LOCKED
 * message mode, against the targets the raw text could reach; a parsed one is checked level by
 * level through CommandStep. A locking decision goes to block, which cancels the event, writes to
 * the LOG category and sends a failure whose form depends on the configured message mode.
 */
package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.ParseResults;

import java.util.ArrayList;
import java.util.List;

import net.zenmenex.historystages.api.diagnostics.Kind;
import net.zenmenex.historystages.api.diagnostics.RuntimeCategory;
import net.zenmenex.historystages.api.diagnostics.RuntimeLog;
import net.zenmenex.historystages.api.lock.LockFeedbacks;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.zenmenex.hstg_permissions.rules.Decision;
import net.zenmenex.hstg_permissions.rules.LockedMessage;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.CommandEvent;

/** The typed-command side: decides again on the command as vanilla parsed it
 *  and blocks what the rules lock. */
public final class CommandEventGate {

    /**
     * The runtime log category every blocked command is written to.
     */
    static final RuntimeCategory LOG =
            RuntimeCategory.of("hstg_permissions:commands", "Commands", Kind.LOCK);

    private CommandEventGate() {}

    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        CommandSourceStack source = parse.getContext().getSource();
        ServerPlayer player = source.getPlayer();
        CommandTree<CommandSourceStack> tree = PermissionService.tree();
        // Without a tree there are no targets to decide on, so vanilla's handling stays in charge.
        if (player == null || player instanceof FakePlayer || tree == null) {
            return;
        }
        String input = parse.getReader().getString();
        // Reports the verdict the player is about to get, whatever it is.
        VerboseWatch.onCommand(player, input);
        // The parse failed when the reader stopped before the end of the input or Brigadier
        // recorded an error; vanilla will then reject the command itself.
        boolean failed = parse.getReader().canRead() || !parse.getExceptions().isEmpty();
        if (failed) {
            // In every other mode a failing command is left to vanilla's own error message.
            if (PermissionsConfig.messageMode() != PermissionsConfig.MessageMode.LOCKED) {
                return;
            }
            // With no parse to follow, the targets come from the raw text; the first one that
            // locks blocks the command, and GRANT or DEFAULT decisions here change nothing.
            for (CommandTarget target : tree.targetsForInput(input)) {
                Decision decision = PermissionService.decideOnce(player, target);
                if (decision.verdict() == Decision.Verdict.LOCK) {
                    block(event, source, player, decision, input);
                    return;
                }
            }
            return;
        }
        // Every command level in this input separately, since a redirect
        // hands on to a further command.
        for (CommandStep step : CommandStep.of(parse, tree)) {
            Decision decision = PermissionService.decideOnce(player, step.target());
            // The first locking level blocks the whole input, so in `execute run time set day` a
            // lock on the time level blocks it even when execute itself is allowed.
            if (decision.verdict() == Decision.Verdict.LOCK) {
                block(event, source, player, decision, input);
                return;
            }
            // A rule with an opinion decides there; only undecided steps
            // fall through to vanilla's answer for the typed arguments.
            if (decision.verdict() == Decision.Verdict.DEFAULT && !step.vanillaAllows(source)) {
                // Refused with vanilla's unknown-command text, the same answer a missing command
                // gives.
                event.setCanceled(true);
                source.sendFailure(Component.translatable("command.unknown.command"));
                return;
            }
        }
    }

    private static void block(CommandEvent event, CommandSourceStack source, ServerPlayer player, Decision decision,
            String input) {
        // Cancelled before any message is built, so the command never runs whatever the mode.
        event.setCanceled(true);
        RuntimeLog.write(LOG, player, "Blocked /" + input);
        // VANILLA mode hides the lock and answers as if the command did not exist.
        if (PermissionsConfig.messageMode() == PermissionsConfig.MessageMode.VANILLA) {
            source.sendFailure(Component.translatable("command.unknown.command"));
            return;
        }
        String stages = stageNames(player, decision.lockingStages());
        // The command is shown without a leading slash, so `/time set` and `time set` produce the
        // same message.
        String command = input.startsWith("/") ? input.substring(1) : input;
        // When format gives no text, the translated default is used, followed by the required
        // stages from LockFeedbacks if it returns any.
        MutableComponent message = LockedMessage.format(PermissionsConfig.lockedMessageText(), stages, command)
                .map(Component::literal)
                .orElseGet(() -> {
                    MutableComponent fallback = Component.translatable("message.hstg_permissions.command_locked");
                    Component required = LockFeedbacks.requiredSuffix(player, decision.lockingStages());
                    if (required != null) {
                        fallback.append(required);
                    }
                    return fallback;
                });
        source.sendFailure(message);
    }

    /**
     * Joins the display names of the locking stages, for example two stages shown as "A" and "B"
     * give "A, B".
     */
    private static String stageNames(ServerPlayer player, List<String> stageIds) {
        List<String> names = new ArrayList<>();
        for (String stageId : stageIds) {
            if (!StageStates.showsLockHints(stageId)) {
                // One stage without lock hints hides the whole list.
                return "???";
            }
            names.add(StageStates.displayNameFor(stageId, player));
        }
        // An empty list of locking stages also gives "???".
        return names.isEmpty() ? "???" : String.join(", ", names);
    }
}

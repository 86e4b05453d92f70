package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.ParseResults;

import java.util.ArrayList;
import java.util.List;

import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.rules.Candidate;
import net.zenmenex.hstg_permissions.rules.Decision;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * What the check command says about a command line for one player.
 */
public final class PermissionCheck {
    public enum Outcome {
        ALLOWED_BY_STAGE,
        LOCKED,

        /** No stage speaks, Minecraft allows it — this player may run it. */
        MINECRAFT_ALLOWS,

        /** No stage grants it and Minecraft denies it. */
        MINECRAFT_DENIES,

        /** The command line could not be parsed completely, or there is no command tree. */
        UNREADABLE
    }

    /**
     * outcome is for callers that branch on it; line is the chat message.
     */
    public record Result(Outcome outcome, Component line) {

    }

    private static final String KEY = "command.hstg_permissions.check.";

    private PermissionCheck() {
    }

    /**
     * Runs its own walk, separate from the gate: decisions are fresh rather than cached, and
     * protected or never-lockable steps are noted. Parsing uses the server's source. Parsing as
     * the player would stop at nodes the guard hides from them, and a denial could never be
     * explained.
     */
    public static Result of(ServerPlayer player, String input) {
        // The dispatcher does not expect a leading slash.
        String command = input.startsWith("/") ? input.substring(1) : input;

        MinecraftServer server = player.getServer();
        CommandTree<CommandSourceStack> tree = PermissionService.tree();
        ParseResults<CommandSourceStack> parse =
                server.getCommands().getDispatcher().parse(command, server.createCommandSourceStack());

        // Only a fully parsed command can be walked step by step.
        Outcome outcome;
        Decision deciding;
        // Both notes stay false for UNREADABLE, so no note is appended then.
        boolean isProtected = false;
        boolean neverLockable = false;
        // Unread text means part of the input matched no node.
        if (tree == null || parse.getReader().canRead() || !parse.getExceptions().isEmpty()) {
            outcome = Outcome.UNREADABLE;
            deciding = null;
        } else {
            // Own reading of every stage; the cache is completely untouched.
            ProtectionRules rules = PermissionsConfig.protection();
            // The player's own source is used only for the vanilla checks, never for parsing.
            CommandSourceStack asPlayer = player.createCommandSourceStack();
            Outcome decided = null;
            Decision quoted = null;
            Decision granting = null;
            for (CommandStep step : CommandStep.of(parse, tree)) {
                Decision decision = PermissionService.decideOnce(player, step.target());
                if (decision.verdict() != Decision.Verdict.GRANT) {
                    // Notes only for steps no stage grants. The walk stops at the
                    // first hurdle, so later steps are not reported.
                    isProtected |= rules.isProtected(step.target());
                    neverLockable |= rules.isNeverLockable(step.target());
                }

                if (decision.verdict() == Decision.Verdict.LOCK) {
                    decided = Outcome.LOCKED;
                    quoted = decision;
                    break;
                }
                if (decision.verdict() == Decision.Verdict.DEFAULT
                        && !step.vanillaAllows(asPlayer)) {
                    // The gate stops at the first hurdle as well, so the verdict has to match it.
                    decided = Outcome.MINECRAFT_DENIES;
                    break;
                }
                // Only the first granting step of the walk is quoted.
                if (decision.verdict() == Decision.Verdict.GRANT && granting == null) {
                    granting = decision;
                }
            }

            // The walk ended without a lock or a vanilla denial.
            if (decided == null) {
                decided = granting != null ? Outcome.ALLOWED_BY_STAGE : Outcome.MINECRAFT_ALLOWS;
                // quoted carries the granting decision on to describe(). It stays null for
                // MINECRAFT_ALLOWS, which describe() never reads.
                quoted = granting;
            }
            outcome = decided;
            deciding = quoted;
        }

        // deciding is null except for ALLOWED_BY_STAGE and LOCKED, the only outcomes that read it.
        MutableComponent line = describe(outcome, deciding, player, command);

        // One note per fact, appended after the verdict.
        if (isProtected) {
            line.append(Component.translatable(KEY + "note.protected"));
        }
        if (neverLockable) {
            line.append(Component.translatable(KEY + "note.never_lockable"));
        }

        return new Result(outcome, line);
    }

    /**
     * The chat line for an outcome; the decision is only read for the outcomes
     * that quote a stage.
     */
    private static MutableComponent describe(
            Outcome outcome, @Nullable Decision decision, ServerPlayer player, String command) {
        Component name = player.getDisplayName();
        return switch (outcome) {
            case ALLOWED_BY_STAGE -> {
                // A GRANT verdict is expected to carry its granting candidate; otherwise
                // orElseThrow fails the command.
                Candidate by = decision.grantedBy().orElseThrow();
                yield Component.translatable(KEY + "allowed",
                        name, command,
                        StageStates.displayNameFor(by.stageId(), player), by.pattern().text());
            }
            case LOCKED -> Component.translatable(KEY + "locked",
                    name, command, stageNames(player, decision.lockingStages()));
            case MINECRAFT_ALLOWS -> Component.translatable(KEY + "minecraft_allows", name, command);
            case MINECRAFT_DENIES -> Component.translatable(KEY + "minecraft_denies", name, command);
            case UNREADABLE -> Component.translatable(KEY + "unreadable", name, command);
        };
    }

    /**
     * The display names of every locking stage, comma separated.
     */
    private static String stageNames(ServerPlayer player, List<String> stageIds) {
        List<String> names = new ArrayList<>();
        for (String stageId : stageIds) {
            names.add(StageStates.displayNameFor(stageId, player));
        }
        // No locking stages yields an empty string.
        return String.join(", ", names);
    }
}

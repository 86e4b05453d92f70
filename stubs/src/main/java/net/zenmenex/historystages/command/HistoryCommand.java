// Stand-in for the stages mod's /history command: reload, zone info, unlock, lock, check and report.
package net.zenmenex.historystages.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.zenmenex.historystages.Registries;
import net.zenmenex.historystages.api.diagnostics.RegisterReportSectionsEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterStageChecksEvent;
import net.zenmenex.historystages.api.stage.StageScope;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.historystages.data.StageEntry;

import org.jetbrains.annotations.Nullable;

public final class HistoryCommand {
    private static final DynamicCommandExceptionType UNKNOWN_STAGE =
            new DynamicCommandExceptionType(id -> Component.translatable("command.historystages.stage.unknown", id));
    private static final DynamicCommandExceptionType GLOBAL_STAGE =
            new DynamicCommandExceptionType(id -> Component.translatable("command.historystages.stage.global", id));

    private HistoryCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("history").requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload").executes(ctx -> {
                    int count = StageStates.reload();
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.historystages.reload", count), true);
                    return count;
                }))
                .then(Commands.literal("zone").then(Commands.literal("info").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.historystages.zone.none"), false);
                    return 0;
                })))
                .then(change("unlock", true))
                .then(change("lock", false))
                .then(Commands.literal("check").executes(HistoryCommand::check))
                .then(Commands.literal("report").executes(HistoryCommand::report)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> change(String name, boolean unlock) {
        return Commands.literal(name).then(Commands.argument("stage", StringArgumentType.word())
                .executes(ctx -> change(ctx, unlock, null))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> change(ctx, unlock, EntityArgument.getPlayer(ctx, "player")))));
    }

    /** A global stage changes for everyone and takes no player; an individual one for the player (or the caller). */
    private static int change(CommandContext<CommandSourceStack> ctx, boolean unlock, @Nullable ServerPlayer player)
            throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "stage");
        StageEntry stage = StageStates.stage(id);
        if (stage == null) {
            throw UNKNOWN_STAGE.create(id);
        }
        String done = unlock ? "command.historystages.unlocked" : "command.historystages.locked";
        if (stage.scope() == StageScope.GLOBAL) {
            if (player != null) {
                throw GLOBAL_STAGE.create(id);
            }
            if (unlock) {
                StageStates.unlockGlobal(id, ctx.getSource().getLevel());
            } else {
                StageStates.relockGlobal(id, ctx.getSource().getLevel());
            }
            ctx.getSource().sendSuccess(() -> Component.translatable(done + ".global", stage.displayName()), true);
            return 1;
        }
        ServerPlayer target = player != null ? player : ctx.getSource().getPlayerOrException();
        if (unlock) {
            StageStates.unlockIndividual(id, target);
        } else {
            StageStates.relockIndividual(id, target);
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(done + ".player", stage.displayName(),
                target.getDisplayName()), true);
        return 1;
    }

    /** Runs every registered check on every loaded stage and prints what they find. */
    private static int check(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        List<Component> found = new ArrayList<>();
        int[] errors = {0};
        for (StageEntry stage : StageStates.loadedStages()) {
            for (RegisterStageChecksEvent.StageCheck check : Registries.STAGE_CHECKS.values()) {
                check.check(new RegisterStageChecksEvent.Context(stage, new RegisterStageChecksEvent.Problems() {
                    @Override
                    public void error(String section, String message) {
                        errors[0]++;
                        found.add(Component.translatable("command.historystages.check.error", stage.id(), section, message));
                    }

                    @Override
                    public void warn(String section, String message) {
                        found.add(Component.translatable("command.historystages.check.warning", stage.id(), section, message));
                    }
                }));
            }
        }
        found.forEach(line -> source.sendSuccess(() -> line, false));
        int stages = StageStates.loadedStages().size();
        source.sendSuccess(() -> Component.translatable("command.historystages.check.summary", stages, errors[0],
                found.size() - errors[0]), false);
        return found.size();
    }

    /** Prints every registered report section: its title, then its values and lines. */
    private static int report(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        for (RegisterReportSectionsEvent.Section section : Registries.REPORT_SECTIONS) {
            source.sendSuccess(() -> Component.literal("== " + section.title() + " =="), false);
            section.writer().write(new RegisterReportSectionsEvent.Output() {
                @Override
                public void value(String label, Object value) {
                    source.sendSuccess(() -> Component.literal(label + ": " + value), false);
                }

                @Override
                public void line(String text) {
                    source.sendSuccess(() -> Component.literal(text), false);
                }
            });
        }
        return Registries.REPORT_SECTIONS.size();
    }
}

/*
 * Registers an operator-only command tree with two branches. "check" asks PermissionCheck whether
 * an online player may run a typed command and reports the outcome. "verbose on" subscribes the
 * caller to check lines from VerboseWatch, for all players or for one. "verbose off" unsubscribes
 * it. The caller is keyed by its player UUID, or by VerboseWatch.CONSOLE from a non-player source,
 * and stop uses the same key, so "off" ends the watch that "on" from the same source began.
 */
package net.zenmenex.hstg_permissions.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.UUID;

import net.zenmenex.hstg_permissions.gate.PermissionCheck;
import net.zenmenex.hstg_permissions.gate.VerboseWatch;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/** The {@code /hstgperms} command family. */
public final class PermsCommand {

    private PermsCommand() {
    }

    /**
     * requires(hasPermission(2)) guards the root literal, so every subcommand needs permission
     * level 2. "verbose on" with no player argument passes null, which means every player is
     * watched.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("hstgperms")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("check")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("command", StringArgumentType.greedyString())
                                        .executes(PermsCommand::check))))
                .then(Commands.literal("verbose")
                        .then(Commands.literal("on")
                                .executes(ctx -> watch(ctx, null))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> watch(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("off").executes(PermsCommand::stop))));
    }

    /**
     * Returns 1 only for ALLOWED_BY_STAGE or MINECRAFT_ALLOWS and 0 for any other outcome, so
     * callers reading the command result can tell allowed from denied. The result line is always
     * sent to the caller, and the false flag keeps it from being broadcast to other operators.
     */
    private static int check(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PermissionCheck.Result result = PermissionCheck.of(target, StringArgumentType.getString(ctx, "command"));
        ctx.getSource().sendSuccess(result::line, false);
        return (result.outcome() == PermissionCheck.Outcome.ALLOWED_BY_STAGE
                || result.outcome() == PermissionCheck.Outcome.MINECRAFT_ALLOWS) ? 1 : 0;
    }

    private static int watch(CommandContext<CommandSourceStack> ctx, @Nullable ServerPlayer only) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        ServerPlayer asPlayer = source.getPlayer();
        // A console or other non-player source has no UUID, so it watches under the shared CONSOLE
        // key.
        UUID watcher = asPlayer != null ? asPlayer.getUUID() : VerboseWatch.CONSOLE;

        // Each line looks the watcher up again instead of keeping `asPlayer`. If no online player
        // has the watcher's UUID, the line is dropped. CONSOLE's sink is never called:
        // VerboseWatch writes its lines to the log.
        VerboseWatch.watch(watcher, Optional.ofNullable(only).map(Entity::getUUID), line -> {
            ServerPlayer player = server.getPlayerList().getPlayer(watcher);
            if (player != null) player.sendSystemMessage(line);
        });

        // The reply is built once and captured, so the supplier passed to sendSuccess returns the
        // same component.
        Component reply = only == null
                ? Component.translatable("command.hstg_permissions.verbose.on.all")
                : Component.translatable("command.hstg_permissions.verbose.on.player", only.getDisplayName());
        source.sendSuccess(() -> reply, false);
        return 1;
    }

    /**
     * Uses the same key choice as watch. The "off" reply is sent whether or not a watch was
     * running.
     */
    private static int stop(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        VerboseWatch.stop(player != null ? player.getUUID() : VerboseWatch.CONSOLE);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.hstg_permissions.verbose.off"), false);
        return 1;
    }
}

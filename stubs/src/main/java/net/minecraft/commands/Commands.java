// Stand-in for Minecraft's Commands: the dispatcher with the vanilla commands the mod and its tests use, and running typed commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class Commands {
    private static final SimpleCommandExceptionType OP_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.op.failed"));
    private static final SimpleCommandExceptionType DEOP_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.deop.failed"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    /** Registers the vanilla commands, then lets the mods add theirs through {@link RegisterCommandsEvent}. */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Takes one player; Minecraft's /gamemode target is a selector that may match several
        // players.
        dispatcher.register(literal("gamemode").requires(source -> source.hasPermission(2))
                .then(argument("gamemode", GameModeArgument.gameMode())
                        .executes(ctx -> setMode(ctx, ctx.getSource().getPlayerOrException()))
                        .then(argument("target", EntityArgument.player())
                                .executes(ctx -> setMode(ctx, EntityArgument.getPlayer(ctx, "target"))))));
        // Here time set takes a bare integer of ticks; Minecraft's takes a time with a unit, such
        // as 1d or 20s.
        dispatcher.register(literal("time").requires(source -> source.hasPermission(2))
                .then(literal("set")
                        .then(literal("day").executes(ctx -> setTime(ctx.getSource(), 1000)))
                        .then(literal("noon").executes(ctx -> setTime(ctx.getSource(), 6000)))
                        .then(literal("night").executes(ctx -> setTime(ctx.getSource(), 13000)))
                        .then(literal("midnight").executes(ctx -> setTime(ctx.getSource(), 18000)))
                        .then(argument("time", IntegerArgumentType.integer(0))
                                .executes(ctx -> setTime(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time")))))
                .then(literal("query").then(literal("daytime").executes(ctx -> {
                    int time = (int) (ctx.getSource().getLevel().getDayTime() % 24000);
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.time.query", time), false);
                    return time;
                }))));
        // Only execute run is built here; Minecraft's execute has many more subcommands, such as
        // as, at and if.
        dispatcher.register(literal("execute").requires(source -> source.hasPermission(2))
                .then(literal("run").redirect(dispatcher.getRoot())));
        LiteralCommandNode<CommandSourceStack> teleport = dispatcher.register(literal("teleport")
                .requires(source -> source.hasPermission(2))
                .then(argument("destination", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                    ServerPlayer destination = EntityArgument.getPlayer(ctx, "destination");
                    self.teleportTo(destination.getX(), destination.getY(), destination.getZ());
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.teleport.success.entity.single",
                            self.getDisplayName(), destination.getDisplayName()), true);
                    return 1;
                })));
        dispatcher.register(literal("tp").requires(source -> source.hasPermission(2)).redirect(teleport));
        // op and deop here take one online player; Minecraft's take game profiles, several at
        // once.
        dispatcher.register(literal("op").requires(source -> source.hasPermission(3))
                .then(argument("targets", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "targets");
                    PlayerList players = ctx.getSource().getServer().getPlayerList();
                    if (players.isOp(target.getGameProfile())) {
                        throw OP_FAILED.create();
                    }
                    players.op(target.getGameProfile());
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.op.success", target.getName()), true);
                    return 1;
                })));
        dispatcher.register(literal("deop").requires(source -> source.hasPermission(3))
                .then(argument("targets", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "targets");
                    PlayerList players = ctx.getSource().getServer().getPlayerList();
                    if (!players.isOp(target.getGameProfile())) {
                        throw DEOP_FAILED.create();
                    }
                    players.deop(target.getGameProfile());
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.deop.success", target.getName()), true);
                    return 1;
                })));
        dispatcher.register(literal("reload").requires(source -> source.hasPermission(2)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.reload.success"), true);
            ctx.getSource().getServer().reloadResources();
            return 1;
        }));
        dispatcher.register(literal("stop").requires(source -> source.hasPermission(4)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.stop.stopping"), true);
            ctx.getSource().getServer().halt();
            return 1;
        }));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a typed command line: one leading slash is dropped, then {@link CommandEvent} may cancel it; a line
     * that does not parse answers "unknown command", a syntax error its own message.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(dispatcher.parse(line, source)));
        if (event.isCanceled()) {
            return;
        }
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        // Leftover input or a parse error gives only the unknown-command line; Minecraft sends the
        // specific error with the text up to where parsing stopped.
        if (parse.getReader().canRead() || !parse.getExceptions().isEmpty()) {
            source.sendFailure(Component.translatable("command.unknown.command"));
            return;
        }
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component message ? message : Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command '{}' failed", line, e);
            source.sendFailure(Component.translatable("command.failed"));
        }
    }

    /** Sends the player's client a copy of the command nodes the player can use. */
    public void sendCommands(ServerPlayer player) {
        if (player.connection == null) {
            return;
        }
        RootCommandNode<CommandSourceStack> usable = new RootCommandNode<>();
        copyUsable(dispatcher.getRoot(), usable, player.createCommandSourceStack());
        player.connection.send(new ClientboundCommandsPacket(usable));
    }

    private static void copyUsable(CommandNode<CommandSourceStack> from, CommandNode<CommandSourceStack> to,
                                   CommandSourceStack source) {
        for (CommandNode<CommandSourceStack> child : from.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            // The copy keeps only name and type; Minecraft's copy also marks nodes that execute
            // and points redirects at the copied target, whereas here tp reaches the client as a
            // bare leaf with no destination under it, as does execute run.
            CommandNode<CommandSourceStack> copy = child instanceof ArgumentCommandNode<CommandSourceStack, ?> argument
                    ? argument(argument.getName(), argument.getType()).build()
                    : literal(child.getName()).build();
            to.addChild(copy);
            if (child.getRedirect() == null) {
                copyUsable(child, copy, source);
            }
        }
    }

    private static int setMode(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        GameType mode = GameModeArgument.getGameMode(ctx, "gamemode");
        if (!target.setGameMode(mode)) {
            return 0;
        }
        Component name = Component.translatable("gameMode." + mode.getName());
        ctx.getSource().sendSuccess(() -> target == ctx.getSource().getEntity()
                ? Component.translatable("commands.gamemode.success.self", name)
                : Component.translatable("commands.gamemode.success.other", target.getDisplayName(), name), true);
        return 1;
    }

    private static int setTime(CommandSourceStack source, int time) {
        // Only the source's level changes; Minecraft sets the day time of every level on the
        // server.
        source.getLevel().setDayTime(time);
        source.sendSuccess(() -> Component.translatable("commands.time.set", time), true);
        return time;
    }
}

// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which rights, and where answers go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));

    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName,
                               Component displayName, MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The same source whose answers go to {@code output}. */
    public CommandSourceStack withSource(CommandSource output) {
        return new CommandSourceStack(output, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        // informAdmins is ignored; Minecraft also sends the message to operators when it is true
        // and the source shouldInformAdmins.
        if (source.acceptsSuccess() && !silent) {
            source.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        // The message goes as given; Minecraft's sendFailure shows it in red.
        if (source.acceptsFailure() && !silent) {
            source.sendSystemMessage(message);
        }
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            source.sendSystemMessage(message);
        }
    }
}

// Stand-in for Minecraft's EntitySelector: a typed player name, or @s / @p.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text) {
    private static final SimpleCommandExceptionType NO_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));

    /** @s is the source itself, @p the source if it is a player or else the first player online, otherwise a name. */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        ServerPlayer found = switch (text) {
            case "@s" -> source.getPlayer();
            case "@p" -> source.getPlayer() != null ? source.getPlayer() : online.isEmpty() ? null : online.get(0);
            default -> source.getServer().getPlayerList().getPlayerByName(text);
        };
        if (found == null) {
            throw NO_PLAYER.create();
        }
        return found;
    }
}

// Stand-in for Minecraft's PlayerList: who is online, who is an operator, joining and leaving.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final ServerOpList ops = new ServerOpList();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The players online; players made without joining are not in it. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerOpList getOps() {
        return ops;
    }

    public boolean isOp(GameProfile profile) {
        return ops.get(profile) != null;
    }

    public void op(GameProfile profile) {
        // Level 4 and no player-limit bypass are fixed here, where Minecraft uses the server's
        // operator level and the list's bypass setting.
        ops.add(new ServerOpListEntry(profile, 4, false));
        sendPlayerPermissionLevel(getPlayer(profile.getId()));
    }

    public void deop(GameProfile profile) {
        ops.remove(profile);
        sendPlayerPermissionLevel(getPlayer(profile.getId()));
    }

    /** An online player's client learns its new level and the commands that come with it. */
    public void sendPlayerPermissionLevel(@Nullable ServerPlayer player) {
        if (player != null) {
            player.sendStatus();
            server.getCommands().sendCommands(player);
        }
    }

    /** The player joins over {@code connection}: it gets its state, the player list and its commands. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        for (ServerPlayer other : players) {
            player.connection.send(new ClientboundPlayerInfoPacket(true, other.getUUID(), other.getGameProfile().getName()));
        }
        players.add(player);
        broadcast(new ClientboundPlayerInfoPacket(true, player.getUUID(), player.getGameProfile().getName()));
        player.sendStatus();
        server.getCommands().sendCommands(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()));
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        broadcast(new ClientboundPlayerInfoPacket(false, player.getUUID(), player.getGameProfile().getName()));
        // In Minecraft the left message and the closing of the connection come from the packet
        // listener, not from remove.
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()));
        player.connection.getConnection().disconnect();
    }

    public void broadcastSystemMessage(Component message) {
        server.sendSystemMessage(message);
        players.forEach(player -> player.sendSystemMessage(message));
    }

    private void broadcast(net.minecraft.network.protocol.Packet<?> packet) {
        players.forEach(player -> player.connection.send(packet));
    }
}

// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection to a server.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerStatusPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private @Nullable RootCommandNode<?> commands;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Whether the server registered this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.hasChannel(type.id());
    }

    /** Sends a command, without its slash, for the server to run as this player. */
    public void sendUnsignedCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }

    /** The players this client knows of, its own among them. */
    public Collection<Player> getPlayers() {
        return players.values();
    }

    /** The command tree the server last sent: the commands this player may use. */
    public @Nullable RootCommandNode<?> getCommands() {
        return commands;
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        minecraft.execute(() -> minecraft.showMessage(packet.content()));
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.receive(packet.type(), packet.data(), PacketFlow.CLIENTBOUND, minecraft.player,
                this::send, minecraft::execute);
    }

    @Override
    public void handleCommands(ClientboundCommandsPacket packet) {
        commands = packet.root();
    }

    @Override
    public void handlePlayerInfo(ClientboundPlayerInfoPacket packet) {
        // The map is changed on the calling thread; Minecraft's handlers first move each packet
        // onto the client's main thread.
        if (!packet.add()) {
            players.remove(packet.id());
        } else if (minecraft.player != null && packet.id().equals(minecraft.player.getUUID())) {
            players.put(packet.id(), minecraft.player);
        } else {
            players.put(packet.id(), new RemotePlayer(new GameProfile(packet.id(), packet.name())));
        }
    }

    @Override
    public void handlePlayerStatus(ClientboundPlayerStatusPacket packet) {
        minecraft.player.setPermissionLevel(packet.permissionLevel());
        minecraft.gameMode.setLocalMode(packet.gameMode(), packet.previousGameMode());
    }

    @Override
    public void onDisconnect() {
        // Only the level is cleared; Minecraft also leaves the world and shows a screen with the
        // reason.
        minecraft.execute(minecraft::clearLevel);
    }
}

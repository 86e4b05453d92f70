// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jetbrains.annotations.Nullable;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;

    /** Becomes the player's connection and the listener of {@code connection}. */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
        connection.send(packet);
        if (listener != null) {
            // The listener hears of success as soon as the packet is handed on and never of a
            // failure, unlike Minecraft, which reports after the write.
            listener.onSuccess();
        }
    }

    /** Whether the player's client registered this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.hasChannel(type.id());
    }

    /** The client left: the player leaves the server. */
    @Override
    public void onDisconnect() {
        server.execute(() -> server.getPlayerList().remove(player));
    }

    @Override
    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), packet.command()));
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.receive(packet.type(), packet.data(), PacketFlow.SERVERBOUND, player,
                this::send, server::execute);
    }
}

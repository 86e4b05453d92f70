// Stand-in for NeoForge's PacketDistributor: sends payloads to a player or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Sends each payload as its own packet, whereas NeoForge sends several payloads together as
     * one bundle packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(NetworkRegistry.packet(payload, PacketFlow.CLIENTBOUND));
        for (CustomPacketPayload more : payloads) {
            player.connection.send(NetworkRegistry.packet(more, PacketFlow.CLIENTBOUND));
        }
    }

    /** From the client: to the server it is connected to. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var connection = Minecraft.getInstance().getConnection();
        connection.send(NetworkRegistry.packet(payload, PacketFlow.SERVERBOUND));
        for (CustomPacketPayload more : payloads) {
            connection.send(NetworkRegistry.packet(more, PacketFlow.SERVERBOUND));
        }
    }
}

// Stand-in for Minecraft's ServerboundCustomPayloadPacket. Client -> server: a mod payload, already encoded by its codec.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundCustomPayloadPacket(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type, byte[] data) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }
}

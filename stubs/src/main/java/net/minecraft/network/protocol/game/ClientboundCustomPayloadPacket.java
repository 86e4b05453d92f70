// Stand-in for Minecraft's ClientboundCustomPayloadPacket. Server -> client: a mod payload, already encoded by its codec.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundCustomPayloadPacket(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type, byte[] data) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }
}

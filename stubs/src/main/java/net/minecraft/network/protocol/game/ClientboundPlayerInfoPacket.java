// Stand-in for Minecraft's ClientboundPlayerInfoPacket. Server -> client: a player joined (add) or left the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoPacket(boolean add, java.util.UUID id, String name) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerInfo(this);
    }
}

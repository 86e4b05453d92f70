// Stand-in for Minecraft's ClientboundSystemChatPacket. Server -> client: a chat or system message.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(net.minecraft.network.chat.Component content) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSystemChat(this);
    }
}

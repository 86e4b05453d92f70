// Stand-in for Minecraft's ServerGamePacketListener: what the server does with the packets a client sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
    void handleChatCommand(ServerboundChatCommandPacket packet);

    void handleCustomPayload(ServerboundCustomPayloadPacket packet);
}

// Stand-in for Minecraft's ClientGamePacketListener: what a client does with the packets the server sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSystemChat(ClientboundSystemChatPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);

    void handleCommands(ClientboundCommandsPacket packet);

    void handlePlayerInfo(ClientboundPlayerInfoPacket packet);

    void handlePlayerStatus(ClientboundPlayerStatusPacket packet);
}

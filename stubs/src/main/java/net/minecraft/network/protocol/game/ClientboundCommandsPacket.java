// Stand-in for Minecraft's ClientboundCommandsPacket. Server -> client: the command tree the player may use.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundCommandsPacket(com.mojang.brigadier.tree.RootCommandNode<?> root) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleCommands(this);
    }
}

// Stand-in for a remote client with the mod installed (server mode): prints what its player is sent, as "[name] text".
package net.neoforged.fml.loading;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerStatusPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

final class RemoteClient implements ClientGamePacketListener {
    private final String name;
    final Connection connection = new Connection(PacketFlow.CLIENTBOUND);

    RemoteClient(String name) {
        this.name = name;
        connection.setListener(this);
    }

    /** The player types a command. */
    void type(String command) {
        connection.send(new ServerboundChatCommandPacket(command.startsWith("/") ? command.substring(1) : command));
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        System.out.println("[" + name + "] " + packet.content().getString());
    }

    /** Decoded through the payload's own codec, printed on one line. */
    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        System.out.println("[" + name + "] payload " + packet.type().id() + ": "
                + NetworkRegistry.decode(packet.type(), packet.data(), PacketFlow.CLIENTBOUND));
    }

    /**
     * This packet is ignored here. A real client rebuilds its command tree from it for
     * suggestions.
     */
    @Override
    public void handleCommands(ClientboundCommandsPacket packet) {
    }

    @Override
    public void handlePlayerInfo(ClientboundPlayerInfoPacket packet) {
    }

    @Override
    public void handlePlayerStatus(ClientboundPlayerStatusPacket packet) {
    }
}

// Stand-in for the game's player state packets. Server -> client: the player's permission level and game mode (stand-in for the entity and game events).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerStatusPacket(int permissionLevel, net.minecraft.world.level.GameType gameMode, @org.jetbrains.annotations.Nullable net.minecraft.world.level.GameType previousGameMode) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerStatus(this);
    }
}

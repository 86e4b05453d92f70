// Stand-in for Minecraft's LocalPlayer: the client's own player, with the permission level the server gave it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientPacketListener connection, GameProfile profile) {
        super(profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    @Override
    public boolean isSpectator() {
        return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR;
    }
}

// Stand-in for Minecraft's RemotePlayer: another player as a client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
    public RemotePlayer(GameProfile profile) {
        super(profile);
    }

    @Override
    public boolean isSpectator() {
        return false;
    }
}

// Stand-in for Minecraft's ServerOpListEntry: one operator and its level.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

public class ServerOpListEntry {
    private final GameProfile user;
    private final int level;

    /**
     * bypassesPlayerLimit is dropped; Minecraft's entry keeps it.
     */
    public ServerOpListEntry(GameProfile user, int level, boolean bypassesPlayerLimit) {
        this.user = user;
        this.level = level;
    }

    public GameProfile getUser() {
        return user;
    }

    public int getLevel() {
        return level;
    }
}

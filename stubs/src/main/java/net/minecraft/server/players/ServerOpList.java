// Stand-in for Minecraft's ServerOpList: the operators, kept in memory.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class ServerOpList {
    private final Map<UUID, ServerOpListEntry> entries = new ConcurrentHashMap<>();

    public void add(ServerOpListEntry entry) {
        entries.put(entry.getUser().getId(), entry);
    }

    public void remove(GameProfile profile) {
        entries.remove(profile.getId());
    }

    public @Nullable ServerOpListEntry get(GameProfile profile) {
        return entries.get(profile.getId());
    }
}

// Stand-in for NeoForge's ServerLifecycleHooks: which server is running, and its start and stop events.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static volatile @Nullable MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static @Nullable MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void handleServerStarting(MinecraftServer server) {
        // The current server is set only when the starting event fires here; NeoForge already sets
        // it when the server is about to start.
        currentServer = server;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public static void handleServerStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        currentServer = null;
    }
}

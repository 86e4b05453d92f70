// Stand-in for Minecraft's ServerLevel: the one world of the stand-in server, with its time of day.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;

public class ServerLevel {
    private final MinecraftServer server;
    private long dayTime;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One game tick: the day moves on. */
    public void tick() {
        dayTime++;
    }
}

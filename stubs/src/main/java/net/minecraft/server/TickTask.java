// Stand-in for Minecraft's TickTask: work queued for the server thread.
package net.minecraft.server;

public record TickTask(int tick, Runnable runnable) implements Runnable {
    @Override
    public void run() {
        runnable.run();
    }
}

// Stand-in for Minecraft's MinecraftServer: one level, the players, the commands and the task queue of the server thread.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private final Commands.CommandSelection selection;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final WorldData worldData = new WorldData();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;
    private volatile boolean running;

    public MinecraftServer(boolean dedicated) {
        this.selection = dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED;
    }

    /** Builds the commands, becomes the current server and lets the mods prepare for it. */
    public void startServer() {
        commands = new Commands(selection, CommandBuildContext.simple(registryAccess(), worldData.enabledFeatures()));
        running = true;
        ServerLifecycleHooks.handleServerStarting(this);
    }

    /** One tick: the day moves on and the queued tasks run. */
    public void tickServer() {
        tickCount++;
        overworld.tick();
        runAllTasks();
    }

    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /**
     * The task's tick is never read, so it runs with the others at the next runAllTasks.
     */
    public void tell(TickTask task) {
        tasks.add(task);
    }

    /**
     * Always queued, unlike Minecraft, which runs the task at once when called on the server
     * thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks the loop to end; {@link #stopServer()} does the rest on the server thread. */
    public void halt() {
        running = false;
    }

    public void stopServer() {
        running = false;
        for (ServerPlayer player : playerList.getPlayers()) {
            playerList.remove(player);
        }
        ServerLifecycleHooks.handleServerStopped(this);
    }

    /** /reload: the commands are built again and sent to everyone. */
    public void reloadResources() {
        commands = new Commands(selection, CommandBuildContext.simple(registryAccess(), worldData.enabledFeatures()));
        playerList.getPlayers().forEach(commands::sendCommands);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public RegistryAccess registryAccess() {
        // Always empty here, unlike Minecraft, which returns the server's registries.
        return RegistryAccess.EMPTY;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Only the op list counts; Minecraft also checks for a singleplayer owner.
        ServerOpListEntry entry = playerList.getOps().get(profile);
        return entry == null ? 0 : entry.getLevel();
    }

    /** The console: level 4, answers print to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed to standard output, where Minecraft writes it to its log.
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}

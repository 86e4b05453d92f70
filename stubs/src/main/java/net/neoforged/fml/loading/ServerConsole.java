// Stand-in for the dedicated server's console: stdin lines, each followed by a tick; join/as/leave stand in for remote clients.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ConfigTracker;

final class ServerConsole {
    private static final String END = "\u0000end";

    private final MinecraftServer server;
    private final Map<String, RemoteClient> clients = new HashMap<>();

    private ServerConsole(MinecraftServer server) {
        this.server = server;
    }

    static void run(Path dir) throws InterruptedException {
        GameStartup.loadMods(Dist.DEDICATED_SERVER, dir);
        MinecraftServer server = GameStartup.startServer(true);
        System.out.println("Server started in " + dir.toAbsolutePath() + "; type commands, join/as/leave <name>, stop");
        BlockingQueue<String> lines = readStdin();
        ServerConsole console = new ServerConsole(server);
        while (server.isRunning()) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null) {
                console.handle(line);
            }
            server.tickServer();
            ConfigTracker.INSTANCE.reloadChanged();
        }
        server.tickServer();
        server.stopServer();
    }

    private void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "" -> { }
            case END -> server.halt();
            case "join" -> {
                if (server.getPlayerList().getPlayerByName(words[1]) != null) {
                    System.out.println(words[1] + " is already online");
                    return;
                }
                RemoteClient client = new RemoteClient(words[1]);
                clients.put(words[1], client);
                GameStartup.join(server, GameStartup.offlineProfile(words[1]), client.connection);
            }
            case "as" -> {
                RemoteClient client = clients.get(words[1]);
                if (client == null || words.length < 3) {
                    System.out.println("Usage: as <name of a joined player> <command>");
                } else {
                    client.type(words[2]);
                }
            }
            case "leave" -> {
                RemoteClient client = clients.remove(words[1]);
                if (client != null) {
                    client.connection.disconnect();
                }
            }
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
        }
    }

    /** Standard input, line by line, on a thread of its own; its end asks the server to stop. */
    private static BlockingQueue<String> readStdin() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "Server console");
        reader.setDaemon(true);
        reader.start();
        return lines;
    }
}

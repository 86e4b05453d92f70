// Stand-in for the client's window and input: lines on stdin stand in for keyboard and mouse of a client with an integrated server.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ConfigTracker;
import net.zenmenex.historystages.client.SettingsScreen;
import net.zenmenex.historystages.client.StageEditorScreen;

public final class ClientInput {
    /** GLFW key names (F4, ENTER, ...) -> key codes, read from the GLFW class file without loading its natives. */
    private static final Map<String, Integer> KEYS = readKeyCodes();

    private final MinecraftServer server;
    private final Minecraft minecraft;

    public ClientInput(MinecraftServer server, Minecraft minecraft) {
        this.server = server;
        this.minecraft = minecraft;
    }

    static void run(Path dir, String name, int op) throws IOException {
        ClientInput input = start(dir, name, op);
        System.out.println("Client joined as " + name + " (op level " + op + "); type lines such as /gamemode creative, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            input.handle(line);
        }
        input.quit();
    }

    /** Loads the mods for a client, starts the integrated server and joins it as {@code name}. */
    public static ClientInput start(Path dir, String name, int op) {
        GameStartup.loadMods(Dist.CLIENT, dir);
        MinecraftServer server = GameStartup.startServer(false);
        ClientInput input = new ClientInput(server, GameStartup.startClient(server, name, op));
        input.tick();
        return input;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public MinecraftServer server() {
        return server;
    }

    /** One input line, then a tick of the server and of the client. */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.split(" ");
        switch (words[0].startsWith("/") ? "/" : words[0]) {
            case "" -> { }
            case "/" -> minecraft.player.connection.sendUnsignedCommand(line.trim().substring(1));
            case "server" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "key" -> keys(rest.split("\\+"));
            case "type" -> minecraft.type(rest);
            case "click" -> minecraft.click(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            case "move" -> minecraft.moveMouse(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            case "scroll" -> minecraft.scroll(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Double.parseDouble(args[2]));
            case "open" -> {
                if (args[0].equals("settings")) {
                    SettingsScreen.open();
                } else if (args[0].equals("editor") && args.length > 1) {
                    StageEditorScreen.open(args[1]);
                } else {
                    System.out.println("Usage: open editor <stage id> | open settings");
                }
            }
            case "nametags" -> minecraft.renderNameTags().forEach(tag -> System.out.println("name tag: " + tag.getString()));
            case "screenshot" -> screenshot(Path.of(rest));
            default -> System.out.println("Unknown input line: " + line);
        }
        tick();
    }

    /** Leaves the server (mods hear LoggingOut first), then the integrated server stops. */
    public void quit() {
        minecraft.disconnect();
        server.tickServer();
        server.stopServer();
    }

    /** The client first (what it sends reaches the server this tick), the server, then the client takes the answers. */
    private void tick() {
        minecraft.tick();
        server.tickServer();
        ConfigTracker.INSTANCE.reloadChanged();
        minecraft.tick();
    }

    /** All keys but the last are held down; the last is pressed and let go. A lone key already held is let go. */
    private void keys(String[] names) {
        int[] codes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            Integer code = KEYS.get(names[i].toUpperCase(Locale.ROOT));
            if (code == null) {
                System.out.println("Unknown key " + names[i]);
                return;
            }
            codes[i] = code;
        }
        int last = codes[codes.length - 1];
        if (codes.length == 1 && minecraft.isKeyDown(last)) {
            minecraft.keyboardHandler.keyRelease(last);
            return;
        }
        for (int i = 0; i < codes.length - 1; i++) {
            if (!minecraft.isKeyDown(codes[i])) {
                minecraft.keyboardHandler.keyPress(codes[i]);
            }
        }
        minecraft.keyboardHandler.keyPress(last);
        minecraft.keyboardHandler.keyRelease(last);
    }

    private void screenshot(Path file) {
        try {
            ImageIO.write(minecraft.render().image(), "png", file.toFile());
            minecraft.showMessage(Component.literal("Saved screenshot as " + file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Integer> readKeyCodes() {
        Map<String, Integer> keys = new HashMap<>();
        try (InputStream in = GLFW.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    if (name.startsWith("GLFW_KEY_") && value instanceof Integer code) {
                        keys.put(name.substring("GLFW_KEY_".length()), code);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return keys;
    }
}

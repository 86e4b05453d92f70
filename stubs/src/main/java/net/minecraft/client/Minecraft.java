// Stand-in for Minecraft's client: its player, game mode, screen, connection, keyboard and mouse (no window; drawing goes to an image).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** The size of the GUI in scaled pixels. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable Screen screen;
    private @Nullable ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> keysDown = new HashSet<>();
    private final List<Component> chat = new ArrayList<>();
    private int mouseX = -1;
    private int mouseY = -1;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins the server at the other end of {@code clientEnd} as {@code profile}. */
    public void join(Connection clientEnd, GameProfile profile) {
        connection = new ClientPacketListener(this, clientEnd);
        gameMode = new MultiPlayerGameMode();
        player = new LocalPlayer(this, connection, profile);
    }

    /** Leaves the server: mods hear of it first, then the connection closes. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        connection.getConnection().disconnect();
        clearLevel();
    }

    public void clearLevel() {
        connection = null;
        player = null;
        gameMode = null;
        screen = null;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: queued work runs, then the open screen is drawn. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        render();
    }

    /** Draws the open screen with the mouse where it is. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF3A5F2E);
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }

    /** Chat and system messages go to the chat and to standard output. */
    public void showMessage(Component message) {
        chat.add(message);
        System.out.println(message.getString());
    }

    public List<Component> chat() {
        return chat;
    }

    /** The name tag of every player this client shows, as the listeners of {@link RenderNameTagEvent} leave it. */
    public List<Component> renderNameTags() {
        List<Component> tags = new ArrayList<>();
        if (connection != null) {
            for (Player shown : connection.getPlayers()) {
                tags.add(NeoForge.EVENT_BUS.post(new RenderNameTagEvent(shown, shown.getDisplayName())).getContent());
            }
        }
        return tags;
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    void setKeyDown(int key, boolean down) {
        if (down) {
            keysDown.add(key);
        } else {
            keysDown.remove(key);
        }
    }

    public void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    public void click(int x, int y) {
        moveMouse(x, y);
        if (screen != null) {
            Screen clicked = screen;
            clicked.mouseClicked(x, y, 0);
            clicked.mouseReleased(x, y, 0);
        }
    }

    public void scroll(int x, int y, double amount) {
        moveMouse(x, y);
        if (screen != null) {
            screen.mouseScrolled(x, y, 0, amount);
        }
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(c, 0);
            }
        }
    }
}

/*
 * Runs a client for a level-4 operator with the mod's mixins applied to Minecraft classes, narrows
 * its game modes with global stages, and checks that the F3+F4 switcher and the F3 shortcuts keep
 * to the modes the server allows. The agent is installed in the static initializer, before any
 * Minecraft class loads, and a failure there fails the class with ExceptionInInitializerError.
 * After each test the agent's recorded failure must still be null.
 */
package net.zenmenex.hstg_permissions.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.neoforged.fml.loading.ClientInput;
import net.zenmenex.hstg_permissions.client.ClientGameModes;

/** The switcher and the F3 keys with the mixins applied, for an operator whose modes a global stage narrows. */
class GameModeMixinsTest {
    static {
        try {
            MixinAgent.install();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @TempDir
    Path dir;
    ClientInput client;

    void join(String name, String entries) throws IOException {
        Path file = dir.resolve("config/historystages/global/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"addons\": {\"hstg_permissions:commands\": [" + entries + "]}}");
        // The client starts on the first join only; later calls rewrite a stage file and reload it
        // into the running server.
        if (client == null) {
            client = ClientInput.start(dir, "Dev", 4);
        }
        // The reload makes the server read the new or changed stage file.
        client.handle("server history reload");
    }

    /** The hovered mode, which the switcher names first. */
    String hovered() {
        return client.minecraft().render().drawnText().get(0);
    }

    String lastChat() {
        var chat = client.minecraft().chat();
        return chat.get(chat.size() - 1).getString();
    }

    @AfterEach
    void quit() {
        client.quit();
        assertNull(MixinAgent.failure);
    }

    @Test
    void theSwitcherKeepsToTheAllowedModes() throws Exception {
        // Locking creative and adventure leaves survival and spectator allowed.
        join("locks", "{\"command\": \"minecraft.gamemode.creative\"}, {\"command\": \"minecraft.gamemode.adventure\"}");
        // F3+F4 opens the switcher with spectator hovered.
        client.handle("key F3+F4");
        assertEquals("spectator", hovered());
        // One F4 moves from spectator to survival, passing over locked creative.
        client.handle("key F4");
        assertEquals("survival", hovered());
        BufferedImage image = client.minecraft().render().image();
        assertNotEquals(image.getRGB(183, 124), image.getRGB(214, 124));
        int said = client.minecraft().chat().size();
        // Calls the private static switch method by reflection with the locked creative icon;
        // after one more handled line the chat must not have grown.
        Method switchTo = GameModeSwitcherScreen.class.getDeclaredMethod("switchToHoveredGameMode",
                Minecraft.class, GameModeSwitcherScreen.GameModeIcon.class);
        switchTo.setAccessible(true);
        switchTo.invoke(null, client.minecraft(), GameModeSwitcherScreen.GameModeIcon.CREATIVE);
        client.handle("");
        assertEquals(said, client.minecraft().chat().size());
    }

    @Test
    void theF3KeysAskTheServersModesOnceKnown() throws IOException {
        // With spectator locked, F3+N must answer with the no-permission debug line.
        join("locks", "{\"command\": \"minecraft.gamemode.spectator\"}");
        client.handle("key F3+N");
        assertEquals("[Debug]: Unable to switch game mode; no permission", lastChat());
        // A second stage locking all of gamemode leaves no mode allowed, so F3+F4 opens no screen
        // and says why.
        join("all", "{\"command\": \"minecraft.gamemode\"}");
        client.handle("key F3+F4");
        assertNull(client.minecraft().screen);
        assertEquals("[Debug]: Unable to open game mode switcher; no permission", lastChat());
        // After reset the client no longer knows the server's modes, and the switcher opens again.
        ClientGameModes.reset();
        client.handle("key F3+F4");
        assertInstanceOf(GameModeSwitcherScreen.class, client.minecraft().screen);
    }
}

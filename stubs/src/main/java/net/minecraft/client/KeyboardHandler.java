// Stand-in for Minecraft's KeyboardHandler: key presses go to the open screen, or make F3 combinations.
package net.minecraft.client;

import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key goes down: the open screen gets it; without one, F3 held makes it a debug combination. */
    public void keyPress(int key) {
        minecraft.setKeyDown(key, true);
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(key, 0, 0);
        } else if (key != GLFW.GLFW_KEY_F3 && minecraft.isKeyDown(GLFW.GLFW_KEY_F3)) {
            handleDebugKeys(key);
        }
    }

    public void keyRelease(int key) {
        minecraft.setKeyDown(key, false);
    }

    /** F3+F4 opens the game mode switcher, F3+N toggles spectator; both need operator level 2. */
    private boolean handleDebugKeys(int key) {
        if (minecraft.player == null || minecraft.gameMode == null) {
            return false;
        }
        if (key == GLFW.GLFW_KEY_F4) {
            if (minecraft.player.hasPermissions(2)) {
                minecraft.setScreen(new GameModeSwitcherScreen());
            } else {
                debugFeedbackTranslated("debug.gamemodes.error");
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_N) {
            if (!minecraft.player.hasPermissions(2)) {
                debugFeedbackTranslated("debug.creative_spectator.error");
            } else if (!minecraft.player.isSpectator()) {
                minecraft.player.connection.sendUnsignedCommand("gamemode spectator");
            } else {
                GameType previous = minecraft.gameMode.getPreviousPlayerMode();
                minecraft.player.connection.sendUnsignedCommand("gamemode "
                        + (previous != null ? previous : GameType.CREATIVE).getName());
            }
            return true;
        }
        return false;
    }

    private void debugFeedbackTranslated(String key, Object... args) {
        minecraft.showMessage(Component.literal("[Debug]: ").append(Component.translatable(key, args)));
    }
}

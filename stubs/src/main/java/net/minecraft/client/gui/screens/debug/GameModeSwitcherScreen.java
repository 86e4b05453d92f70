// Stand-in for Minecraft's game mode switcher (F3+F4): four slots; F4 cycles, the mouse hovers, releasing F3 switches.
package net.minecraft.client.gui.screens.debug;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

import org.lwjgl.glfw.GLFW;

public class GameModeSwitcherScreen extends Screen {
    private static final int SLOT = 26;
    private static final int GAP = 5;

    private GameModeIcon currentlyHovered = GameModeIcon.CREATIVE;
    private final List<GameModeSlot> slots = new ArrayList<>();
    private int openedAtX;
    private int openedAtY;
    private boolean openedAtKnown;

    public GameModeSwitcherScreen() {
        super(Component.literal("Game Mode Switcher"));
    }

    /** Starts on the previous game mode, or else on the mode after the current one. */
    @Override
    protected void init() {
        GameType current = minecraft.gameMode.getPlayerMode();
        GameType previous = minecraft.gameMode.getPreviousPlayerMode();
        // With no previous mode, Minecraft starts on survival from creative and on creative from
        // any other mode; this stub takes the next icon instead, so a player in survival starts on
        // adventure.
        currentlyHovered = previous != null ? GameModeIcon.of(previous) : GameModeIcon.of(current).next();
        slots.clear();
        int left = width / 2 - (GameModeIcon.values().length * (SLOT + GAP) - GAP) / 2;
        for (GameModeIcon icon : GameModeIcon.values()) {
            slots.add(addRenderableWidget(new GameModeSlot(icon, left + icon.ordinal() * (SLOT + GAP), height / 2 - SLOT / 2)));
        }
        openedAtKnown = false;
    }

    /** Closes and switches once F3 is up; a slot under a mouse that moved since opening becomes the hovered one. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!minecraft.isKeyDown(GLFW.GLFW_KEY_F3)) {
            switchToHoveredGameMode(minecraft, currentlyHovered);
            minecraft.setScreen(null);
            return;
        }
        if (!openedAtKnown) {
            openedAtX = mouseX;
            openedAtY = mouseY;
            openedAtKnown = true;
        }
        boolean moved = mouseX != openedAtX || mouseY != openedAtY;
        int left = slots.get(0).getX() - GAP;
        int top = height / 2 - SLOT / 2 - 20;
        graphics.fill(left, top, left + slots.size() * (SLOT + GAP) + GAP, top + SLOT + 36, 0xC0000000);
        // This stub draws the mode's raw name; Minecraft draws its translated name and also a hint
        // line below the slots naming F4 as the key for the next mode.
        graphics.drawString(font, currentlyHovered.mode.getName(), width / 2 - font.width(currentlyHovered.mode.getName()) / 2,
                top + 6, 0xFFFFFF, false);
        for (GameModeSlot slot : slots) {
            slot.render(graphics, mouseX, mouseY, partialTick);
            if (moved && slot.isHovered()) {
                this.currentlyHovered = slot.icon;
            }
        }
        for (GameModeSlot slot : slots) {
            if (slot.icon == currentlyHovered) {
                graphics.fill(slot.getX() - 1, slot.getY() + SLOT, slot.getX() + SLOT + 1, slot.getY() + SLOT + 2, 0xFFFFFFFF);
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_F4) {
            currentlyHovered = currentlyHovered.next();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Sends /gamemode for the icon when the player may switch and is not in that mode already. */
    private static void switchToHoveredGameMode(Minecraft minecraft, GameModeIcon icon) {
        if (minecraft.player == null || minecraft.gameMode == null) {
            return;
        }
        if (minecraft.player.hasPermissions(2) && icon.mode != minecraft.gameMode.getPlayerMode()) {
            minecraft.player.connection.sendUnsignedCommand("gamemode " + icon.mode.getName());
        }
    }

    public enum GameModeIcon {
        CREATIVE(GameType.CREATIVE),
        SURVIVAL(GameType.SURVIVAL),
        ADVENTURE(GameType.ADVENTURE),
        SPECTATOR(GameType.SPECTATOR);

        private final GameType mode;

        GameModeIcon(GameType mode) {
            this.mode = mode;
        }

        GameModeIcon next() {
            return values()[(ordinal() + 1) % values().length];
        }

        static GameModeIcon of(GameType mode) {
            for (GameModeIcon icon : values()) {
                if (icon.mode == mode) {
                    return icon;
                }
            }
            throw new IllegalArgumentException(mode.name());
        }
    }

    /** One slot: the mode's first letter on a square. */
    public static class GameModeSlot extends AbstractWidget {
        final GameModeIcon icon;

        GameModeSlot(GameModeIcon icon, int x, int y) {
            super(x, y, SLOT, SLOT, Component.literal(icon.mode.getName()));
            this.icon = icon;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(getX(), getY(), getX() + SLOT, getY() + SLOT, isHovered() ? 0xFF8B8B8B : 0xFF555555);
            String letter = icon.name().substring(0, 1);
            graphics.drawString(Minecraft.getInstance().font, letter, getX() + 10, getY() + 9, 0xFFFFFF, false);
        }
    }
}

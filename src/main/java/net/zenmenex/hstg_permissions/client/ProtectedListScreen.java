package net.zenmenex.hstg_permissions.client;

import java.util.function.Consumer;

import net.zenmenex.hstg_permissions.editor.ProtectedSelection;
import net.zenmenex.hstg_permissions.rules.ProtectedListValue;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Full-screen overlay editor for the protected-commands list. It owns the live
 * {@link ProtectedSelection} for its lifetime, renders the embedded {@link ProtectedListPicker}
 * centered over the parent screen, and on Done hands the joined list value to the consumer.
 */
public final class ProtectedListScreen extends Screen {

    private static final int OVERLAY_Z = 400;

    private final Screen parent;
    private final Consumer<String> onDone;
    private final ProtectedSelection selection;
    private final ProtectedListPicker picker;

    public ProtectedListScreen(Screen parent, String currentValue, Consumer<String> onDone) {
        super(Component.translatable("config.hstg_permissions.settings.protectedCommands"));
        this.parent = parent;
        this.onDone = onDone;
        // Edits go to this selection only. The caller's value changes only when done() runs.
        this.selection = new ProtectedSelection(ProtectedListValue.split(currentValue));
        this.picker = new ProtectedListPicker(selection, this::done);
        // Starts the catalog fetch on open; the picker rebuilds once the catalog version changes.
        CatalogRequester.request();
    }

    @Override
    protected void init() {
        // Center the picker on the screen.
        picker.show(width / 2, height / 2, this.width);
    }

    private void done() {
        // This is the only place the edited list is handed back. onClose and the picker hiding
        // itself return without calling onDone.
        onDone.accept(ProtectedListValue.join(selection.entries()));
        minecraft.setScreen(parent);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The parent screen and the dimming fill in render() form the backdrop.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (parent != null) {
            // Draw the parent underneath with the mouse off-screen so it shows no hover state.
            parent.render(g, -1, -1, partialTick);
            // Flushes the parent's batched draws so they are emitted before the overlay is drawn.
            g.flush();
        }
        g.pose().pushPose();
        // Lifts the dimming fill and the picker above anything the parent drew.
        g.pose().translate(0, 0, OVERLAY_Z);
        // Alpha 0x80 gives a half-transparent black dim.
        g.fill(0, 0, width, height, 0x80000000);
        picker.render(g, font, mouseX, mouseY);
        g.pose().popPose();
        // Switches only while this screen is still current, so it never overrides a screen set
        // elsewhere.
        if (!picker.isVisible() && minecraft.screen == this) {
            // Once the picker has hidden itself, return to the parent.
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks reach the picker, but every click is consumed so the parent never sees
        // it.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            picker.mouseClicked(mouseX, mouseY);
        }
        // Click-outside does not close the overlay; Done does.
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        picker.mouseDragged(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        picker.mouseReleased();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        picker.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The picker sees keys first, so Enter in a non-empty search only unfocuses the search
        // box; otherwise Enter confirms.
        if (picker.keyPressed(keyCode)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            done();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return picker.charTyped(codePoint) || super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape never closes the screen; it reaches the picker's search bar instead.
        return false;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

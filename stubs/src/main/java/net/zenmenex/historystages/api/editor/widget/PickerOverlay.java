// Stand-in for the stages mod's PickerOverlay: a panel drawn over the editor that takes the input while it is visible.
package net.zenmenex.historystages.api.editor.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface PickerOverlay {
    boolean isVisible();

    void hide();

    void render(GuiGraphics g, Font font, int mouseX, int mouseY);

    /** False when the click is outside the panel (the host may then close it). */
    boolean mouseClicked(double mouseX, double mouseY);

    boolean mouseDragged(double mouseX, double mouseY);

    void mouseReleased();

    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);

    /** False for keys the overlay does not use. */
    boolean keyPressed(int keyCode);

    boolean charTyped(char c);
}

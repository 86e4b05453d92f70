// Stand-in for the stages mod's stage editor screen: a tab per registered category editor for one stage, saved to its file.
package net.zenmenex.historystages.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.zenmenex.historystages.Registries;
import net.zenmenex.historystages.api.editor.CategoryEditor;
import net.zenmenex.historystages.api.editor.CategoryTab;
import net.zenmenex.historystages.api.editor.TabInputContext;
import net.zenmenex.historystages.api.editor.TabRenderContext;
import net.zenmenex.historystages.api.editor.widget.PickerOverlay;
import net.zenmenex.historystages.api.stage.StageScope;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.historystages.data.StageEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Layout: title at the top, tab buttons at y TAB_Y, the active tab's rows in the content area (x 10, y 40, to 10
 * from the right edge and 30 from the bottom), Add (left) and Save (right) buttons along the bottom.
 */
public class StageEditorScreen extends Screen {
    private static final int MARGIN = 10;
    private static final int TAB_Y = 20;
    private static final int TAB_H = 14;
    private static final int CONTENT_Y = 40;
    private static final int BUTTON_W = 60;
    private static final int BUTTON_H = 16;
    private static final int SCROLL_STEP = 16;

    /** A copy: edits reach the loaded stage only through Save. */
    private final StageEntry stage;
    private final List<CategoryTab> tabs = new ArrayList<>();
    private int active;
    private int scroll;
    private boolean changed;
    private boolean shown;

    public StageEditorScreen(StageEntry stage) {
        super(Component.translatable("editor.historystages.title", stage.displayName()));
        this.stage = new StageEntry(stage.id(), stage.scope(), stage.toJson().deepCopy());
        for (CategoryEditor editor : Registries.CATEGORY_EDITORS.values()) {
            CategoryTab tab = editor.createTab(() -> changed = true, stage.scope());
            if (stage.scope() == StageScope.INDIVIDUAL && !tab.availableForIndividualStages()) {
                continue;
            }
            tab.load(this.stage);
            tabs.add(tab);
        }
    }

    /** Opens the editor for a loaded stage, or says there is none. */
    public static void open(String stageId) {
        Minecraft minecraft = Minecraft.getInstance();
        StageEntry stage = StageStates.stage(stageId);
        if (stage == null) {
            minecraft.showMessage(Component.translatable("command.historystages.stage.unknown", stageId));
        } else {
            minecraft.setScreen(new StageEditorScreen(stage));
        }
    }

    @Override
    protected void init() {
        if (!shown && !tabs.isEmpty()) {
            shown = true;
            select(0);
        }
    }

    private void select(int index) {
        active = index;
        scroll = 0;
        tabs.get(index).onShown();
    }

    private @Nullable CategoryTab tab() {
        return tabs.isEmpty() ? null : tabs.get(active);
    }

    private @Nullable PickerOverlay overlay() {
        CategoryTab tab = tab();
        PickerOverlay overlay = tab == null ? null : tab.activeOverlay();
        return overlay != null && overlay.isVisible() ? overlay : null;
    }

    // ---- layout ----

    private int contentW() {
        return width - 2 * MARGIN;
    }

    private int contentH() {
        return height - CONTENT_Y - 30;
    }

    private int buttonY() {
        return height - 22;
    }

    private int saveX() {
        return width - MARGIN - BUTTON_W;
    }

    /** x and width of tab button i. */
    private int[] tabBox(int i) {
        int x = MARGIN;
        for (int j = 0; j < i; j++) {
            x += tabWidth(j) + 2;
        }
        return new int[] {x, tabWidth(i)};
    }

    private int tabWidth(int i) {
        return font.width(tabLabel(i)) + 12;
    }

    private String tabLabel(int i) {
        return Component.translatable(tabs.get(i).tabLangKey()).getString();
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    private void clampScroll() {
        CategoryTab tab = tab();
        int max = tab == null ? 0 : Math.max(0, tab.contentHeight(contentW()) - contentH());
        scroll = Math.max(0, Math.min(scroll, max));
    }

    // ---- drawing ----

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        PickerOverlay overlay = overlay();
        // While the picker is open nothing under it is hovered.
        int mx = overlay == null ? mouseX : -1;
        int my = overlay == null ? mouseY : -1;
        g.drawString(font, title.getString() + (changed ? " *" : ""), MARGIN, 6, 0xFFFFFFFF, false);
        String hint = null;
        for (int i = 0; i < tabs.size(); i++) {
            int[] box = tabBox(i);
            boolean over = inside(mx, my, box[0], TAB_Y, box[1], TAB_H);
            g.fill(box[0], TAB_Y, box[0] + box[1], TAB_Y + TAB_H, i == active ? 0xFF606060 : over ? 0xFF505050 : 0xFF303030);
            g.drawString(font, tabLabel(i), box[0] + 6, TAB_Y + 3, i == active ? 0xFFFFFF55 : 0xFFE0E0E0, false);
            if (over) {
                hint = Component.translatable(tabs.get(i).tooltipLangKey()).getString();
            }
        }
        g.fill(MARGIN, CONTENT_Y, MARGIN + contentW(), CONTENT_Y + contentH(), 0x60000000);
        CategoryTab tab = tab();
        if (tab != null) {
            clampScroll();
            TabRenderContext ctx = new TabRenderContext(g, font, MARGIN, CONTENT_Y, contentW(), contentH(), scroll, mx, my);
            tab.renderContent(ctx);
            if (tab.entries().isEmpty()) {
                g.drawString(font, Component.translatable("editor.historystages.empty").getString(),
                        MARGIN + 4, CONTENT_Y + 4, 0xFF909090, false);
            }
            if (ctx.tooltipText() != null) {
                hint = ctx.tooltipText();
            }
        }
        drawButton(g, MARGIN, "editor.historystages.add", mx, my);
        drawButton(g, saveX(), "editor.historystages.save", mx, my);
        if (hint != null) {
            drawTooltip(g, hint, mx, my);
        }
        if (overlay != null) {
            g.fill(0, 0, width, height, 0x80000000);
            overlay.render(g, font, mouseX, mouseY);
        }
    }

    private void drawButton(GuiGraphics g, int x, String key, int mx, int my) {
        String label = Component.translatable(key).getString();
        boolean over = inside(mx, my, x, buttonY(), BUTTON_W, BUTTON_H);
        g.fill(x, buttonY(), x + BUTTON_W, buttonY() + BUTTON_H, over ? 0xFF707070 : 0xFF505050);
        g.drawString(font, label, x + (BUTTON_W - font.width(label)) / 2, buttonY() + 4, 0xFFFFFFFF, false);
    }

    private void drawTooltip(GuiGraphics g, String text, int mx, int my) {
        String shown = font.plainSubstrByWidth(text, width - 12);
        int w = font.width(shown) + 6;
        int x = Math.max(0, Math.min(mx + 10, width - w));
        int y = Math.max(0, Math.min(my - 14, height - 14));
        g.fill(x, y, x + w, y + 13, 0xF0100010);
        g.drawString(font, shown, x + 3, y + 2, 0xFFFFFFFF, false);
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        PickerOverlay overlay = overlay();
        if (overlay != null) {
            // A click beside the picker closes it.
            if (button == 0 && !overlay.mouseClicked(mouseX, mouseY)) {
                overlay.hide();
            }
            return true;
        }
        for (int i = 0; i < tabs.size(); i++) {
            int[] box = tabBox(i);
            if (inside(mouseX, mouseY, box[0], TAB_Y, box[1], TAB_H)) {
                select(i);
                return true;
            }
        }
        CategoryTab tab = tab();
        if (tab != null && inside(mouseX, mouseY, MARGIN, buttonY(), BUTTON_W, BUTTON_H)) {
            tab.openPicker(width / 2, height / 2, width);
            return true;
        }
        if (inside(mouseX, mouseY, saveX(), buttonY(), BUTTON_W, BUTTON_H)) {
            save();
            return true;
        }
        return tab != null && tab.mouseClicked(inputContext(mouseX, mouseY, tab), button);
    }

    private TabInputContext inputContext(double mouseX, double mouseY, CategoryTab tab) {
        return new TabInputContext(mouseX, mouseY, MARGIN, CONTENT_Y, contentW(), contentH(), scroll,
                tab.entries().size(), index -> {
                    if (index >= 0 && index < tab.entries().size()) {
                        tab.removeAt(index);
                        changed = true;
                    }
                });
    }

    /** Every tab writes into the stage, which is saved and reloaded on the server's thread when one runs. */
    private void save() {
        tabs.forEach(tab -> tab.store(stage));
        StageEntry copy = new StageEntry(stage.id(), stage.scope(), stage.toJson().deepCopy());
        Runnable write = () -> {
            StageStates.save(copy);
            StageStates.reload();
        };
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(write);
        } else {
            write.run();
        }
        changed = false;
        minecraft.showMessage(Component.translatable("editor.historystages.saved", stage.displayName()));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        PickerOverlay overlay = overlay();
        return overlay != null && overlay.mouseDragged(mouseX, mouseY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        PickerOverlay overlay = overlay();
        if (overlay != null) {
            overlay.mouseReleased();
        }
        return overlay != null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        PickerOverlay overlay = overlay();
        if (overlay != null) {
            return overlay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        scroll -= (int) Math.signum(scrollY) * SCROLL_STEP;
        clampScroll();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        PickerOverlay overlay = overlay();
        if (overlay != null) {
            // The open picker takes every key (Escape closes it, not the screen).
            overlay.keyPressed(keyCode);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        PickerOverlay overlay = overlay();
        return overlay != null && overlay.charTyped(codePoint);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

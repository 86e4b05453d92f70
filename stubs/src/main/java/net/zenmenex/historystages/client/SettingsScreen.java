// Stand-in for the stages mod's settings screen: every addon config section with its fields, edited in place.
package net.zenmenex.historystages.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmenex.historystages.Registries;
import net.zenmenex.historystages.api.config.AddonConfigField;
import net.zenmenex.historystages.api.config.AddonConfigSection;
import net.zenmenex.historystages.api.editor.RegisterCustomFieldScreensEvent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Layout: from y TOP each section has a title line, then one ROW_H line per field (label at x 14, value at
 * VALUE_X), then GAP. A click anywhere on a field's line edits it; the hovered field's description is shown
 * at the bottom.
 */
public class SettingsScreen extends Screen {
    private static final int TOP = 22;
    private static final int ROW_H = 14;
    private static final int GAP = 6;
    private static final int VALUE_X = 250;

    /** The rich-text field being typed into, and its text so far. */
    private @Nullable AddonConfigField editing;
    private String buffer = "";
    private int scroll;

    public SettingsScreen() {
        super(Component.translatable("settings.historystages.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new SettingsScreen());
    }

    /** A line of the list: a section title (field null) or a field, with its top y. */
    private record Line(AddonConfigSection section, @Nullable AddonConfigField field, int y) {
    }

    private List<Line> lines() {
        List<Line> lines = new ArrayList<>();
        int y = TOP - scroll;
        for (AddonConfigSection section : Registries.CONFIG_SECTIONS) {
            lines.add(new Line(section, null, y));
            y += ROW_H;
            for (AddonConfigField field : section.fields()) {
                lines.add(new Line(section, field, y));
                y += ROW_H;
            }
            y += GAP;
        }
        return lines;
    }

    private @Nullable AddonConfigField fieldAt(double mouseX, double mouseY) {
        for (Line line : lines()) {
            if (line.field() != null && mouseX >= 10 && mouseX < width - 10 && mouseY >= line.y() && mouseY < line.y() + ROW_H) {
                return line.field();
            }
        }
        return null;
    }

    private static String text(String key) {
        return Component.translatable(key).getString();
    }

    /** What the value column shows: the option's label for a choice, else the value itself. */
    private String shownValue(AddonConfigField field) {
        if (field == editing) {
            return buffer + "_";
        }
        String value = field.read().get();
        if (field.kind() == AddonConfigField.Kind.CHOICE && field.options().containsKey(value)) {
            return text(field.options().get(value));
        }
        return value;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        g.drawString(font, title.getString(), 10, 6, 0xFFFFFFFF, false);
        AddonConfigField hovered = fieldAt(mouseX, mouseY);
        for (Line line : lines()) {
            if (line.y() < TOP || line.y() + ROW_H > height - 20) {
                continue;
            }
            AddonConfigField field = line.field();
            if (field == null) {
                g.drawString(font, text(line.section().titleLangKey()), 10, line.y() + 3, 0xFFFFAA00, false);
                continue;
            }
            if (field == hovered || field == editing) {
                g.fill(10, line.y(), width - 10, line.y() + ROW_H, field == editing ? 0x60FFFFFF : 0x30FFFFFF);
            }
            g.drawString(font, font.plainSubstrByWidth(text(field.labelLangKey()), VALUE_X - 24), 14, line.y() + 3,
                    0xFFE0E0E0, false);
            String value = shownValue(field);
            int room = width - 14 - VALUE_X;
            // While typing, the end of the text stays in view.
            while (field == editing && font.width(value) > room) {
                value = value.substring(1);
            }
            g.drawString(font, font.plainSubstrByWidth(value, room), VALUE_X, line.y() + 3, 0xFFFFFF55, false);
        }
        if (hovered != null) {
            g.drawString(font, font.plainSubstrByWidth(text(hovered.descLangKey()), width - 20), 10, height - 14,
                    0xFFA0A0A0, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        AddonConfigField field = fieldAt(mouseX, mouseY);
        if (field != editing) {
            editing = null;
        }
        if (field == null || button != GLFW.GLFW_MOUSE_BUTTON_LEFT || field == editing) {
            return field != null;
        }
        String value = field.read().get();
        switch (field.kind()) {
            case CHOICE -> {
                List<String> options = new ArrayList<>(field.options().keySet());
                if (!options.isEmpty()) {
                    field.write().accept(options.get((options.indexOf(value) + 1) % options.size()));
                }
            }
            case BOOL -> field.write().accept(String.valueOf(!Boolean.parseBoolean(value)));
            case RICH_TEXT -> {
                editing = field;
                buffer = value;
            }
            case CUSTOM_SCREEN -> {
                RegisterCustomFieldScreensEvent.Factory factory = Registries.CUSTOM_FIELD_SCREENS.get(field);
                if (factory != null) {
                    minecraft.setScreen(factory.create(this, value, edited -> field.write().accept(edited)));
                }
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<Line> lines = lines();
        int bottom = lines.isEmpty() ? 0 : lines.get(lines.size() - 1).y() + ROW_H + scroll;
        int max = Math.max(0, bottom - (height - 20));
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY) * ROW_H));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editing == null) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            editing.write().accept(buffer);
            editing = null;
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            editing = null;
        } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !buffer.isEmpty()) {
            buffer = buffer.substring(0, buffer.length() - 1);
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (editing == null || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        buffer += codePoint;
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

// Stand-in for Minecraft's MutableComponent: a component siblings can be appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Equality here is identity, since equals is not overridden; Minecraft's MutableComponent compares
 * contents, style and siblings.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** Styles are not drawn by this stand-in. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String toString() {
        return contents + (siblings.isEmpty() ? "" : siblings.toString());
    }
}

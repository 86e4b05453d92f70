// Stand-in for Minecraft's Component: chat text made of contents and siblings.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    ComponentContents getContents();

    List<Component> getSiblings();

    /** The contents and then every sibling, resolved through the lang files. */
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent empty() {
        return new MutableComponent(PlainTextContents.EMPTY);
    }
}

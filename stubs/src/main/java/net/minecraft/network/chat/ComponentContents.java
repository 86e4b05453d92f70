// Stand-in for Minecraft's ComponentContents: the own text of one component.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text this part shows, translations resolved. */
    String resolve();
}

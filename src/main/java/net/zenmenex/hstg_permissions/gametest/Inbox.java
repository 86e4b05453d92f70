package net.zenmenex.hstg_permissions.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * A command source that keeps what it said.
 *
 * <p>It lets the tests check what the player was told, not only whether the command was
 * stopped. Failure and success must be admitted, otherwise the message in question would
 * not arrive.
 */
final class Inbox implements CommandSource {

    /**
     * One Inbox is meant to serve one run, so messages from different commands never mix.
     */
    private final List<Component> messages = new ArrayList<>();

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    /**
     * Admins are not told, so test commands are not repeated to operators.
     */
    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    /** Whether a translation key occurs anywhere in the recorded messages. */
    boolean mentions(String langKey) {
        for (Component message : messages) {
            if (mentions(message, langKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the player was told that the command is locked: as the translation key or as
     * its English text.
     */
    boolean saysLocked() {
        // The text match catches a message sent as plain text rather than as a key. It searches
        // every recorded message.
        return mentions("message.hstg_permissions.command_locked")
                || toString().contains("This command is still locked");
    }

    /**
     * The search walks siblings only. A key nested inside a translation's arguments is not found.
     */
    private static boolean mentions(Component message, String langKey) {
        if (message.getContents() instanceof TranslatableContents translatable
                && translatable.getKey().equals(langKey)) {
            return true;
        }
        for (Component sibling : message.getSiblings()) {
            if (mentions(sibling, langKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return messages.toString();
    }
}

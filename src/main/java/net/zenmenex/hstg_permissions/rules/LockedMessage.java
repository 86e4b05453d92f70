package net.zenmenex.hstg_permissions.rules;

import java.util.Optional;

/**
 * Turns the message shown to a player whose command is locked into the text they will see.
 * <p>
 * {@code {stage}} is replaced by the names of the missing stages, {@code {command}} by the command that was tried,
 * and {@code &} by the section sign.
 */
public final class LockedMessage {
    /**
     * The default message.
     */
    public static final String DEFAULT = "&cThis command is still locked. &7Needs: &e{stage}";

    /**
     * Stands in for a command that is not shown.
     */
    public static final String HIDDEN = "???";

    private LockedMessage() {
    }

    /**
     * @param configured The message from the config. May carry {@code &} colour codes.
     * @param stages      The names of the missing stages, already separated into text.
     * @param command     The command that was tried, everything after the slash.
     * @return The text to send. Empty when no message is configured.
     */
    public static Optional<String> format(String configured, String stages, String command) {
        // A blank message switches the message off instead of sending an empty line.
        if (configured == null || configured.isBlank()) {
            return Optional.empty();
        }
        // & is replaced before the placeholders are filled, so an & inside the stage names or the
        // command stays as it is.
        return Optional.of(configured
                .replace('&', '§')
                .replace("{stage}", stages)
                .replace("{command}", command));
    }
}

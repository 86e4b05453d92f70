package net.zenmenex.hstg_permissions.rules;

import java.util.Optional;

/**
 * One line of a permission list, as the admin typed it.
 */
public record PermissionEntry(String command) {
    /**
     * @return What the line says, when it says anything readable.
     */
    public Optional<EntryPattern> pattern() {
        // Goes through the shared parse cache, so calling it again costs only a lookup.
        return EntryPattern.parse(command);
    }
}

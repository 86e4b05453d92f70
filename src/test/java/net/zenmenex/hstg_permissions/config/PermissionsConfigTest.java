/*
 * Exercises PermissionsConfig's setters and getters while its spec is unloaded, checking that each
 * value set reads back unchanged and that setting the protected list rebuilds the protection rules
 * at once. The stored list and the compiled rules are checked side by side, including an entry the
 * rules cannot use.
 */
package net.zenmenex.hstg_permissions.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.zenmenex.hstg_permissions.rules.CommandTarget;

/** Before the config file is loaded (a JVM of its own: no loader ran), the setters keep their values in memory. */
class PermissionsConfigTest {

    @Test
    void settersBeforeLoadingKeepTheirValuesAndRecompileTheRules() {
        assertFalse(PermissionsConfig.SPEC.isLoaded());
        // The blank entry is kept in the stored list but cannot be read as a command, so it shows
        // up in ignoredProtectedCommands and is left out of the rules.
        PermissionsConfig.setProtectedCommands(List.of("minecraft.time", " "));
        assertEquals(List.of("minecraft.time", " "), PermissionsConfig.protectedCommands());
        // A protected path covers its subcommands, so time set is protected, while op, a default
        // entry, is not because the new list replaced the defaults.
        assertTrue(PermissionsConfig.protection().isProtected(CommandTarget.of("minecraft", "time", "set")));
        assertFalse(PermissionsConfig.protection().isProtected(CommandTarget.of("minecraft", "op")));
        assertEquals(List.of(" "), PermissionsConfig.ignoredProtectedCommands());
        PermissionsConfig.setMessageMode(PermissionsConfig.MessageMode.VANILLA);
        // An empty text is stored as it is, not swapped for a default.
        PermissionsConfig.setLockedMessageText("");
        PermissionsConfig.setRankInChat(false);
        PermissionsConfig.setRankInTabList(false);
        PermissionsConfig.setRankInNameTag(false);
        assertEquals(PermissionsConfig.MessageMode.VANILLA, PermissionsConfig.messageMode());
        assertEquals("", PermissionsConfig.lockedMessageText());
        assertFalse(PermissionsConfig.rankInChat() || PermissionsConfig.rankInTabList() || PermissionsConfig.rankInNameTag());
        // Checked again to show the later setters left the protected list alone.
        assertEquals(List.of("minecraft.time", " "), PermissionsConfig.protectedCommands());
    }
}

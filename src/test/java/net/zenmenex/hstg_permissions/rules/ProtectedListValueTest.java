/*
 * Checks that split reverses join, that split drops blank parts and trims the rest, and that an
 * empty list joins to the empty string and splits back to an empty list.
 */
package net.zenmenex.hstg_permissions.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProtectedListValueTest {

    @Test
    void joinAndSplitAgree() {
        List<String> entries = List.of("op", "gamemode.creative", "history");
        assertEquals("op, gamemode.creative, history", ProtectedListValue.join(entries));
        assertEquals(entries, ProtectedListValue.split(ProtectedListValue.join(entries)));
        assertEquals(List.of("op", "ban"), ProtectedListValue.split(" op ,, ban , "));
        assertEquals("", ProtectedListValue.join(List.of()));
        assertEquals(List.of(), ProtectedListValue.split(ProtectedListValue.join(List.of())));
    }
}

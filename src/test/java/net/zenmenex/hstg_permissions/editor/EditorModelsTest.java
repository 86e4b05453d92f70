/*
 * Tests the editor's models against one fixed catalog: EntryList, which holds loaded permission
 * entries and marks the paths they cover; ProtectedSelection, which edits the protected list;
 * TypedPath, which turns typed text into an entry; and PickerTree, which builds the picker's rows.
 * EntryList and ProtectedSelection are given CATALOG::canonical, so an alias and its target count
 * as the same command.
 */
package net.zenmenex.hstg_permissions.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;

/** The editor's models over a small catalog: minecraft's teleport (alias tp), gamemode and effect, and mymod's mycmd. */
class EditorModelsTest {
    /**
     * Each node is its boolean value and path; the further constructor arguments are the
     * root-to-mod map, the alias map from tp to teleport, no open values, op as the one protected
     * path and no never-lockable mods.
     */
    static final CommandCatalog CATALOG = new CommandCatalog(List.of(
            node(false, "teleport"), node(false, "tp"), node(false, "gamemode"), node(true, "gamemode", "creative"),
            node(true, "gamemode", "survival"), node(false, "effect"), node(false, "effect", "give"), node(false, "mycmd")),
            Map.of("teleport", "minecraft", "tp", "minecraft", "gamemode", "minecraft", "effect", "minecraft", "mycmd", "mymod"),
            Map.of("tp", "teleport"), Set.of(), List.of("op"), Set.of());

    static CommandCatalog.Node node(boolean value, String... path) {
        return new CommandCatalog.Node(List.of(path), value);
    }

    @Test
    void theEntryListPicksAndMarksThroughAliases() {
        EntryList list = new EntryList();
        list.setSpellings(CATALOG::canonical);
        // Picking teleport adds it; picking tp then removes it because tp canonicalizes to
        // teleport, which leaves the list empty.
        assertEquals(EntryList.Change.ADDED, list.pick("minecraft.teleport"));
        assertEquals(EntryList.Change.REMOVED, list.pick("minecraft.tp"));
        assertEquals(List.of(), list.commands());
        // The loaded list holds a mod wildcard, an unparseable entry and an alias entry.
        list.load(List.of(new PermissionEntry("minecraft.*"), new PermissionEntry("a..b"), new PermissionEntry("minecraft.tp")));
        // teleport is DIRECT because the entry minecraft.tp canonicalizes to it; paths below an
        // entry, such as teleport's argument or gamemode under minecraft.*, are INHERITED, and
        // minecraft itself is DIRECT because minecraft.* names that mod.
        assertEquals(Optional.of(EntryList.Mark.DIRECT), list.markFor("minecraft.teleport"));
        assertEquals(Optional.of(EntryList.Mark.INHERITED), list.markFor("minecraft.teleport.alex"));
        assertEquals(Optional.of(EntryList.Mark.INHERITED), list.markFor("minecraft.gamemode"));
        assertEquals(Optional.of(EntryList.Mark.DIRECT), list.markFor("minecraft"));
        // Nothing covers mymod, and * stays unmarked because no entry names everything.
        assertEquals(Optional.empty(), list.markFor("mymod.mycmd"));
        assertEquals(Optional.empty(), list.markFor("*"));
        // The unparseable entry is still held and is removed by picking its text.
        assertEquals(EntryList.Change.REMOVED, list.pick("a..b"));
    }

    @Test
    void theProtectedSelectionHasThreeStates() {
        // gamemode is protected as a whole and teleport through the stored alias tp.
        ProtectedSelection selection = new ProtectedSelection(List.of("gamemode", "tp"));
        selection.setSpellings(CATALOG::canonical);
        // COVERED means a parent path is protected, ON that the path itself is.
        assertEquals(ProtectedSelection.State.COVERED, selection.state(List.of("gamemode", "creative")));
        assertEquals(ProtectedSelection.State.ON, selection.state(List.of("teleport")));
        assertEquals(ProtectedSelection.State.OFF, selection.state(List.of("effect")));
        // Toggling the COVERED path changes nothing, toggling teleport removes the stored tp, and
        // toggling effect appends it, giving gamemode, effect.
        selection.toggle(List.of("gamemode", "creative"));
        selection.toggle(List.of("teleport"));
        selection.toggle(List.of("effect"));
        assertEquals(List.of("gamemode", "effect"), selection.entries());
        List<List<String>> roots = List.of(List.of("gamemode"), List.of("mycmd"));
        // With gamemode on and mycmd off the mod state is SOME; the first toggleMod adds the
        // missing root, the second removes both roots.
        assertEquals(ProtectedSelection.ModState.SOME, selection.modState(roots));
        selection.toggleMod(roots);
        assertEquals(List.of("gamemode", "effect", "mycmd"), selection.entries());
        selection.toggleMod(roots);
        assertEquals(List.of("effect"), selection.entries());
        assertEquals(ProtectedSelection.ModState.NONE, selection.modState(roots));
    }

    @Test
    void typedTextResolvesToAnEntry() {
        // The slash is dropped, text is lowercased and trimmed and a run of spaces becomes one
        // dot, while after @ the space is kept.
        assertEquals("gamerule.keepinventory", TypedPath.normalizeQuery(" /Gamerule  keepInventory "));
        assertEquals("@my mod", TypedPath.normalizeQuery("@My mod"));
        // A bare word is not taken as an entry but a two-word slash command and a lone * are;
        // empty segments and a dotted @ form are refused.
        assertFalse(TypedPath.looksLikeEntry("gamemode"));
        assertFalse(TypedPath.looksLikeEntry("a..b"));
        assertFalse(TypedPath.looksLikeEntry("@x.y"));
        assertTrue(TypedPath.looksLikeEntry("/gamemode creative"));
        assertTrue(TypedPath.looksLikeEntry("*"));
        // resolve prefixes a known root with its mod, turns a bare mod name into mod.*, drops a
        // trailing .* from a command path, and leaves a path under an unknown mod as typed.
        assertEquals("minecraft.gamemode", TypedPath.resolve("Gamemode", CATALOG));
        assertEquals("mymod.*", TypedPath.resolve("mymod", CATALOG));
        assertEquals("minecraft.gamemode.creative", TypedPath.resolve("gamemode.creative", CATALOG));
        assertEquals("minecraft.gamemode", TypedPath.resolve("minecraft.gamemode.*", CATALOG));
        assertEquals("mymod.*", TypedPath.resolve("mymod.*", CATALOG));
        assertEquals("nomod.x", TypedPath.resolve("nomod.x", CATALOG));
    }

    @Test
    void thePickerTreeShowsModsBranchesAndContext() {
        PickerTree tree = new PickerTree(CATALOG);
        // With nothing expanded and no query only the * row and one row per mod appear.
        assertEquals(List.of("*", "minecraft.*", "mymod.*"), entries(tree.rows(Set.of(), "")));
        // Expanding minecraft.* lists its roots alphabetically, the alias tp included, and
        // expanding gamemode adds its two children.
        assertEquals(List.of("*", "minecraft.*", "minecraft.effect", "minecraft.gamemode", "minecraft.gamemode.creative",
                "minecraft.gamemode.survival", "minecraft.teleport", "minecraft.tp", "mymod.*"),
                entries(tree.rows(Set.of("minecraft.*", "minecraft.gamemode"), "")));
        // A query for give shows the match with its ancestors as context rows, and the effect row
        // is expanded so the match is visible.
        List<PickerRow> found = tree.rows(Set.of(), "give");
        assertEquals(List.of("minecraft.*", "minecraft.effect", "minecraft.effect.give"), entries(found));
        assertEquals(List.of(true, true, false), found.stream().map(PickerRow::context).toList());
        assertTrue(found.get(1).expanded());
        // An @ query matches mod names only.
        assertEquals(List.of("mymod.*"), entries(tree.rows(Set.of(), "@my")));
        List<PickerRow> typed = tree.rows(Set.of(), "gamemode.creative");
        // A query that resolves to an entry puts a TYPED row for that entry first.
        assertEquals(PickerRow.Kind.TYPED, typed.get(0).kind());
        assertEquals("minecraft.gamemode.creative", typed.get(0).entry());
    }

    static List<String> entries(List<PickerRow> rows) {
        return rows.stream().map(PickerRow::entry).toList();
    }
}

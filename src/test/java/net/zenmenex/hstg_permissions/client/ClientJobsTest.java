/*
 * Drives a client with an integrated server through ClientInput, feeding it text lines such as
 * server commands, clicks at pixel positions, typed text and key presses, and checks what results:
 * the allowed game modes, name tags, the command catalog, the stage file the editor saves and the
 * config. Each test first writes one individual stage file into the temporary game folder and
 * starts the client, and the client is quit after each test. The click coordinates are fixed, so
 * they follow the screen layout.
 */
package net.zenmenex.hstg_permissions.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.ClientInput;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.rules.EntryPattern;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;

/** The client's jobs, with an integrated server, driven by input lines as the client start runs them. */
class ClientJobsTest {
    @TempDir
    Path dir;
    ClientInput client;

    /** Joins as Dev (operator level 4, or none), with one individual stage in the stage folder. */
    void join(int op, String stage) throws IOException {
        // Written before the client starts, so the stage is there from the first load and the
        // tests need no reload.
        Path file = dir.resolve("config/historystages/individual/extra.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, stage);
        // op is the operator level the player joins with; the tests use 0 for none and 4.
        client = ClientInput.start(dir, "Dev", op);
    }

    @AfterEach
    void quit() {
        client.quit();
    }

    @Test
    void aStageNamingCreativeReachesTheGameModes() throws IOException {
        join(0, "{\"addons\": {\"hstg_permissions:commands\": [{\"command\": \"minecraft.gamemode.creative\"}]}}");
        // While the stage is still locked the client must already know the server's modes yet have
        // none allowed.
        assertTrue(ClientGameModes.known() && !ClientGameModes.anyAllowed());
        // Unlocking the stage for the player grants only its creative entry, so survival stays
        // disallowed below.
        client.handle("server history unlock extra Dev");
        assertTrue(ClientGameModes.allows("creative"));
        assertFalse(ClientGameModes.allows("survival"));
    }

    @Test
    void aRankStageDecoratesTheNameTagUntilLoggingOut() throws IOException {
        join(4, "{\"addon_settings\": {\"hstg_permissions:rank\": {\"prefix\": \"&6[B]\", \"suffix\": \"&7*\"}}}");
        client.handle("server history unlock extra Dev");
        assertEquals(List.of("\u00a76[B] Dev \u00a77*"),
                client.minecraft().renderNameTags().stream().map(Component::getString).toList());
        var id = client.minecraft().player.getUUID();
        // Disconnecting must clear the cached rank for the player's id.
        client.minecraft().disconnect();
        assertTrue(ClientRanks.get(id).isEmpty());
    }

    @Test
    void onlyAnOpIsSentTheCatalog() throws IOException {
        join(4, "{}");
        // An empty line is handled between the request and the check, and the state must then be
        // READY.
        CatalogRequester.request();
        client.handle("");
        assertEquals(ClientCatalog.State.READY, ClientCatalog.state());
        assertTrue(ClientCatalog.get().exists(EntryPattern.parse("minecraft.gamemode.creative").orElseThrow()));
        // After deop the same request leaves the state at LOADING, so a non-operator gets no
        // catalog.
        client.handle("server deop Dev");
        CatalogRequester.request();
        client.handle("");
        assertEquals(ClientCatalog.State.LOADING, ClientCatalog.state());
    }

    /** Draws the open screen and returns the texts it drew. */
    List<String> screen() {
        return client.minecraft().render().drawnText();
    }

    void input(String... lines) {
        List.of(lines).forEach(client::handle);
    }

    @Test
    void theCommandsTabNamesABadEntryAndStoresAPickedOne() throws IOException {
        join(4, "{\"addons\": {\"hstg_permissions:commands\": [{\"command\": \"a..b\"}]}}");
        input("open editor extra", "move 100 48");
        assertTrue(screen().contains("'a..b' is not a command path."));
        // Opens the picker, types time and picks its row, closes the picker with ESCAPE and saves;
        // the file must keep the bad entry and append minecraft.time after it.
        input("click 40 256", "type time", "click 200 67", "key ESCAPE", "click 440 256");
        assertTrue(Files.readString(dir.resolve("config/historystages/individual/extra.json"))
                .contains("[{\"command\":\"a..b\"},{\"command\":\"minecraft.time\"}]"));
    }

    @Test
    void thePickerListsTheModsAndTogglesAnEntryWithItsMark() throws IOException {
        join(4, "{}");
        input("open editor extra", "click 40 256");
        // Every mod in the client catalog must be drawn in the picker.
        assertTrue(screen().containsAll(ClientCatalog.get().mods()));
        input("type time", "click 200 67");
        assertTrue(screen().contains("\u2713"));
        input("click 200 67");
        assertFalse(screen().contains("\u2713"));
    }

    @Test
    void theProtectedListTogglesACommandAndAModAndHandsBackTheList() throws IOException {
        join(4, "{}");
        input("open settings", "click 100 71", "type time", "click 200 72");
        // Four backspaces clear the typed time before @neoforge is typed, and the @ form searches
        // mods rather than commands.
        input("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type @neoforge", "click 200 58");
        input("click 300 230");
        // The handed-back list must keep the defaults in order and append the command and then the
        // mod, in the order they were toggled.
        List<String> expected = new ArrayList<>(ProtectionRules.DEFAULT_PROTECTED);
        expected.addAll(List.of("time", "neoforge"));
        assertEquals(expected, PermissionsConfig.protectedCommands());
    }

    @Test
    void aSettingsFieldWriteReachesTheConfig() throws IOException {
        join(4, "{}");
        // The one click on that settings row must leave rankInChat false in the config.
        input("open settings", "click 100 85");
        assertFalse(PermissionsConfig.rankInChat());
    }
}

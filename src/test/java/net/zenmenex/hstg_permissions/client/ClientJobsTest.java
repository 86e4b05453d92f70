package net.zenmenex.hstg_permissions.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.ClientInput;
import net.zenmenex.hstg_permissions.rules.EntryPattern;

/** The client's jobs over the stand-in connection: a client with an integrated server, as the client start runs it. */
class ClientJobsTest {
    @TempDir
    Path dir;
    ClientInput client;

    /** Joins as Dev (operator level 4, or none), with one individual stage in the stage folder. */
    void join(int op, String stage) throws IOException {
        Path file = dir.resolve("config/historystages/individual/extra.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, stage);
        client = ClientInput.start(dir, "Dev", op);
    }

    @AfterEach
    void quit() {
        client.quit();
    }

    @Test
    void aStageNamingCreativeReachesTheGameModes() throws IOException {
        join(0, "{\"addons\": {\"hstg_permissions:commands\": [{\"command\": \"minecraft.gamemode.creative\"}]}}");
        assertTrue(ClientGameModes.known() && !ClientGameModes.anyAllowed());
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
        client.minecraft().disconnect();
        assertTrue(ClientRanks.get(id).isEmpty());
    }

    @Test
    void onlyAnOpIsSentTheCatalog() throws IOException {
        join(4, "{}");
        CatalogRequester.request();
        client.handle("");
        assertEquals(ClientCatalog.State.READY, ClientCatalog.state());
        assertTrue(ClientCatalog.get().exists(EntryPattern.parse("minecraft.gamemode.creative").orElseThrow()));
        client.handle("server deop Dev");
        CatalogRequester.request();
        client.handle("");
        assertEquals(ClientCatalog.State.LOADING, ClientCatalog.state());
    }
}

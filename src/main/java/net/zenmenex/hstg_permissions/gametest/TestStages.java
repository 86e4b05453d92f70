package net.zenmenex.hstg_permissions.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.zenmenex.hstg_permissions.rank.RankSettings;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

/** Stages for the tests: written as raw JSON to the stage folder, and every
 * name carries the test prefix so the tests can remove their own stages. */
final class TestStages {

    /**
     * removeAll deletes every stage file whose name starts with this, so real stages must not use
     * it.
     */
    static final String PREFIX = "hstgp_test_";

    private TestStages() {}

    /** A global restriction stage and returns its id. */
    static String global(String name, String... commands) {
        return write("global", name, commands);
    }

    /** An individual restriction stage and returns its id. */
    static String individual(String name, String... commands) {
        return write("individual", name, commands);
    }

    /** Like {@link #global}, but with lock hints turned off. */
    static String globalWithoutHints(String name, String... commands) {
        return write("global", name, false, commands);
    }

    /** An individual stage with an addon block against the ranks group. */
    static String individualWithRank(String name, String prefix, String suffix, int priority) {
        return writeRank("individual", name, prefix, suffix, priority);
    }

    /** A global stage with an addon block against the ranks group. */
    static String globalWithRank(String name, String prefix, String suffix, int priority) {
        return writeRank("global", name, prefix, suffix, priority);
    }

    private static String writeRank(String scope, String name, String prefix, String suffix, int priority) {
        // The stage file must exist first: it is read back below and extended with the addon
        // block.
        String id = write(scope, name);
        JsonObject rank = new JsonObject();
        rank.addProperty("prefix", prefix);
        rank.addProperty("suffix", suffix);
        rank.addProperty("priority", priority);
        JsonObject settings = new JsonObject();
        // The rank block sits under the group's id inside addon_settings.
        settings.add(RankSettings.GROUP.id(), rank);
        try {
            Path file = dir(scope).resolve(id + ".json");
            JsonObject stage = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            stage.add("addon_settings", settings);
            // The whole file is rewritten, replacing any earlier addon_settings.
            Files.writeString(file, stage.toString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return id;
    }

    /** Makes the written files take effect. */
    static void reload(MinecraftServer server) {
        // Output is suppressed so reload messages reach no one.
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(), "history reload");
        // Runs after the reload, so the permission service does not keep answering from the stages
        // before it.
        PermissionService.invalidate();
    }

    /** Removes every test stage and applies the removal. */
    static void removeAll(MinecraftServer server) {
        // Only files starting with PREFIX are touched; other stages in these folders stay.
        for (String scope : List.of("global", "individual")) {
            try (Stream<Path> files = Files.list(dir(scope))) {
                for (Path file : files
                        .filter(f -> f.getFileName().toString().startsWith(PREFIX))
                        .toList()) {
                    Files.delete(file);
                }
            } catch (NoSuchFileException exception) {
                // The folder does not exist - nothing of ours is in it.
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        // Reloads even when nothing was deleted.
        reload(server);
    }

    private static String write(String scope, String name, String... commands) {
        return write(scope, name, true, commands);
    }

    private static String write(String scope, String name, boolean hints, String... commands) {
        // The file name carries the prefix, the display name does not: name "a" gives file
        // "hstgp_test_a.json" shown as "a".
        String id = PREFIX + name;
        JsonArray list = new JsonArray();
        // With no commands the stage is still written, with an empty command list.
        for (String command : commands) {
            JsonObject entry = new JsonObject();
            entry.addProperty("command", command);
            list.add(entry);
        }
        JsonObject addons = new JsonObject();
        addons.add("hstg_permissions:commands", list);
        JsonObject stage = new JsonObject();
        stage.addProperty("display_name", name);
        stage.add("addons", addons);
        // The hidden_display block is written only to turn hints off; otherwise it is left out.
        if (!hints) {
            JsonObject hidden = new JsonObject();
            hidden.addProperty("show_lock_hints", false);
            stage.add("hidden_display", hidden);
        }
        try {
            Path dir = dir(scope);
            // Creates the scope folder on a fresh config; an existing folder is no error.
            Files.createDirectories(dir);
            // A stage with the same id is overwritten.
            Files.writeString(dir.resolve(id + ".json"), stage.toString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return id;
    }

    private static Path dir(String scope) {
        // config/historystages/<scope>, e.g. config/historystages/global.
        return FMLPaths.CONFIGDIR.get().resolve("historystages").resolve(scope);
    }
}

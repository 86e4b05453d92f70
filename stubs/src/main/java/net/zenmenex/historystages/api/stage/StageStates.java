// Stand-in for the stages mod's StageStates: the loaded stage files and who holds which stage.
package net.zenmenex.historystages.api.stage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.zenmenex.historystages.data.StageEntry;

import org.jetbrains.annotations.Nullable;

/** Stages are read from config/historystages/(global|individual)/(id).json; who holds them is kept in memory. */
public final class StageStates {
    private static volatile Map<String, StageEntry> stages = Map.of();
    private static final Set<String> GLOBAL = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Set<String>> INDIVIDUAL = new ConcurrentHashMap<>();

    private StageStates() {
    }

    public static Path folder(StageScope scope) {
        return FMLPaths.CONFIGDIR.get().resolve("historystages").resolve(scope.name().toLowerCase(Locale.ROOT));
    }

    /** Reads every stage file again; who holds which stage is kept. */
    public static void load() {
        Map<String, StageEntry> read = new TreeMap<>();
        for (StageScope scope : StageScope.values()) {
            Path folder = folder(scope);
            if (!Files.isDirectory(folder)) {
                continue;
            }
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList()) {
                    String id = file.getFileName().toString().replaceFirst("\\.json$", "");
                    read.put(id, new StageEntry(id, scope, JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        stages = read;
    }

    /** {@link #load()}, then tells everyone the definitions changed. */
    public static int reload() {
        load();
        NeoForge.EVENT_BUS.post(new StageDefinitionsChangedEvent());
        return stages.size();
    }

    /** Writes the stage back to its file. */
    public static void save(StageEntry stage) {
        Path file = folder(stage.scope()).resolve(stage.id() + ".json");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, stage.toJson().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets who holds what, when the server stops. */
    public static void clear() {
        GLOBAL.clear();
        INDIVIDUAL.clear();
    }

    public static Collection<StageEntry> loadedStages() {
        return stages.values();
    }

    public static @Nullable StageEntry stage(String id) {
        return stages.get(id);
    }

    public static boolean isUnlockedGlobal(String stageId) {
        return GLOBAL.contains(stageId);
    }

    public static boolean isUnlockedFor(String stageId, UUID player) {
        return INDIVIDUAL.getOrDefault(player, Set.of()).contains(stageId);
    }

    /** Whether the player holds the stage: a global stage when it is unlocked, an individual one when it is unlocked for them. */
    public static boolean holds(StageEntry stage, UUID player) {
        return stage.scope() == StageScope.GLOBAL ? isUnlockedGlobal(stage.id()) : isUnlockedFor(stage.id(), player);
    }

    public static void unlockGlobal(String stageId, ServerLevel level) {
        if (GLOBAL.add(stageId)) {
            NeoForge.EVENT_BUS.post(new StageEvent.Unlocked(stageId));
        }
    }

    public static void relockGlobal(String stageId, ServerLevel level) {
        if (GLOBAL.remove(stageId)) {
            NeoForge.EVENT_BUS.post(new StageEvent.Locked(stageId));
        }
    }

    public static void unlockIndividual(String stageId, ServerPlayer player) {
        unlockIndividual(stageId, player.getUUID(), player.getServer());
    }

    public static void relockIndividual(String stageId, ServerPlayer player) {
        relockIndividual(stageId, player.getUUID(), player.getServer());
    }

    public static void unlockIndividual(String stageId, UUID player, MinecraftServer server) {
        if (INDIVIDUAL.computeIfAbsent(player, id -> ConcurrentHashMap.newKeySet()).add(stageId)) {
            NeoForge.EVENT_BUS.post(new StageEvent.IndividualUnlocked(stageId, player));
        }
    }

    public static void relockIndividual(String stageId, UUID player, MinecraftServer server) {
        if (INDIVIDUAL.getOrDefault(player, Set.of()).contains(stageId)) {
            INDIVIDUAL.get(player).remove(stageId);
            NeoForge.EVENT_BUS.post(new StageEvent.IndividualLocked(stageId, player));
        }
    }

    /** The loaded individual stages the player holds. */
    public static List<String> unlockedIndividual(ServerPlayer player) {
        List<String> held = new ArrayList<>();
        for (StageEntry stage : stages.values()) {
            if (stage.scope() == StageScope.INDIVIDUAL && isUnlockedFor(stage.id(), player.getUUID())) {
                held.add(stage.id());
            }
        }
        return held;
    }

    public static String displayNameFor(String stageId, ServerPlayer player) {
        StageEntry stage = stages.get(stageId);
        return stage == null ? stageId : stage.displayName();
    }

    /** Unknown stages show their hints. */
    public static boolean showsLockHints(String stageId) {
        StageEntry stage = stages.get(stageId);
        return stage == null || stage.showsLockHints();
    }
}

// Stand-in for the loader's start-up: finds and constructs the mods, posts the start-up events, starts server and client.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.ServerOpListEntry;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.command.NeoForgeCommand;
import net.neoforged.neoforgespi.language.IModInfo;

public final class GameStartup {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    static final String TEST_HOLDER = "Lnet/neoforged/neoforge/gametest/GameTestHolder;";

    /** Annotation descriptor -> names of the classes carrying it, found once. */
    private static Map<String, List<String>> annotated;
    private static Dist loadedFor;

    private GameStartup() {
    }

    /** The launcher's entry: {@code server|client|gametest [--dir D] [--name N] [--op L]}. */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String mode = args.length > 0 ? args[0] : "server";
        Path dir = Path.of(options.getOrDefault("--dir", "run"));
        switch (mode) {
            case "server" -> ServerConsole.run(dir);
            case "client" -> ClientInput.run(dir, options.getOrDefault("--name", "Dev"),
                    Integer.parseInt(options.getOrDefault("--op", "4")));
            case "gametest" -> System.exit(GameTestRunner.run(dir));
            default -> throw new IllegalArgumentException("Unknown mode " + mode + ": use server, client or gametest");
        }
    }

    /**
     * Once per JVM: reads the mods, constructs each {@code @Mod} class with its own bus and container, registers the
     * {@code @EventBusSubscriber} classes of this side and posts the start-up events on every mod bus.
     */
    public static synchronized void loadMods(Dist dist, Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        if (loadedFor != null) {
            return;
        }
        loadedFor = dist;
        ClassLoader loader = GameStartup.class.getClassLoader();
        Map<String, String> displayNames = readModsToml(loader);
        Map<String, Class<?>> modClasses = new TreeMap<>();
        // Mods are found by scanning one compiled class directory, and the TreeMap constructs them
        // in mod-id order; NeoForge reads each mod file's scan data and orders mods by their
        // dependencies.
        for (String name : annotated(MOD)) {
            Class<?> type = load(name);
            modClasses.put(type.getAnnotation(Mod.class).value(), type);
        }
        List<IModInfo> mods = new ArrayList<>(List.of(
                new ModInfo("minecraft", "Minecraft", moduleOf(MinecraftServer.class, "minecraft")),
                new ModInfo("neoforge", "NeoForge", moduleOf(GameStartup.class, "neoforge"))));
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        modClasses.forEach((id, type) -> {
            ModInfo info = new ModInfo(id, displayNames.getOrDefault(id, id), moduleOf(type, id));
            mods.add(info);
            containers.put(id, new ModContainer(info));
        });
        ModList.set(mods, containers);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, NeoForgeCommand::register);
        modClasses.forEach((id, type) -> construct(type, containers.get(id)));
        for (String name : annotated(SUBSCRIBER)) {
            Class<?> type = load(name);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (!Arrays.asList(subscriber.value()).contains(dist)) {
                continue;
            }
            IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD
                    ? containers.get(subscriber.modid()).getEventBus() : NeoForge.EVENT_BUS;
            bus.register(type);
        }
        // Each setup event goes to the mod buses one after another on this thread; NeoForge
        // dispatches these setup events to mods in parallel.
        postToMods(FMLCommonSetupEvent::new, containers);
        if (dist == Dist.CLIENT) {
            postToMods(FMLClientSetupEvent::new, containers);
        }
        postToMods(RegisterPayloadHandlersEvent::new, containers);
    }

    /** Loads the SERVER configs from the config folder, then starts the server: commands, current server, stages. */
    public static MinecraftServer startServer(boolean dedicated) {
        // SERVER configs are read from the shared config folder here; NeoForge reads them from the
        // world's serverconfig folder.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, FMLPaths.CONFIGDIR.get());
        MinecraftServer server = new MinecraftServer(dedicated);
        server.startServer();
        return server;
    }

    /** A player joins {@code server} over a fresh connection whose client end {@code client} listens on. */
    public static ServerPlayer join(MinecraftServer server, GameProfile profile, Connection clientEnd) {
        Connection serverEnd = new Connection(PacketFlow.SERVERBOUND);
        Connection.connect(serverEnd, NetworkRegistry.channels(PacketFlow.SERVERBOUND),
                clientEnd, NetworkRegistry.channels(PacketFlow.CLIENTBOUND));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(serverEnd, player, CommonListenerCookie.createInitial(profile, false));
        return player;
    }

    /** The local client joins the integrated server as {@code name}, an operator of level {@code op} when above 0. */
    public static Minecraft startClient(MinecraftServer server, String name, int op) {
        GameProfile profile = offlineProfile(name);
        if (op > 0) {
            server.getPlayerList().getOps().add(new ServerOpListEntry(profile, op, false));
        }
        Minecraft minecraft = new Minecraft();
        Connection clientEnd = new Connection(PacketFlow.CLIENTBOUND);
        minecraft.join(clientEnd, profile);
        join(server, profile, clientEnd);
        return minecraft;
    }

    /** The id a server in offline mode gives a name. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** The classes under the class root that carry the annotation (descriptor form), sorted by name. */
    static synchronized List<String> annotated(String descriptor) {
        if (annotated == null) {
            annotated = scan();
        }
        return annotated.getOrDefault(descriptor, List.of());
    }

    static Class<?> load(String name) {
        try {
            return Class.forName(name, true, GameStartup.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Class<?> type, ModContainer container) {
        try {
            // Only IEventBus and ModContainer parameters are filled, and the first constructor
            // that needs nothing else wins; NeoForge's loader also accepts Dist and its own mod
            // container class.
            for (Constructor<?> constructor : type.getConstructors()) {
                List<Class<?>> parameters = List.of(constructor.getParameterTypes());
                Object[] args = parameters.stream()
                        .map(p -> p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container : null)
                        .toArray();
                if (!Arrays.asList(args).contains(null)) {
                    constructor.newInstance(args);
                    return;
                }
            }
            throw new IllegalStateException(type + " has no constructor taking (IEventBus, ModContainer)");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
        }
    }

    private static void postToMods(java.util.function.Supplier<? extends Event> event, Map<String, ModContainer> containers) {
        containers.values().forEach(container -> container.getEventBus().post(event.get()));
    }

    private static String moduleOf(Class<?> type, String fallback) {
        return type.getModule().isNamed() ? type.getModule().getName() : fallback;
    }

    /** modId -> displayName of every [[mods]] entry in every META-INF/neoforge.mods.toml. */
    private static Map<String, String> readModsToml(ClassLoader loader) {
        Map<String, String> names = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Config toml = TomlFormat.instance().createParser().parse(in);
                    List<Config> mods = toml.getOrElse("mods", List.of());
                    mods.forEach(mod -> names.put(mod.get("modId"), mod.getOrElse("displayName", (String) mod.get("modId"))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    /** Reads the annotations of every class file under this class's root with ASM, loading none of them. */
    private static Map<String, List<String>> scan() {
        Map<String, List<String>> found = new TreeMap<>();
        Path root = classRoot();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName,
                                      String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        found.computeIfAbsent(descriptor, d -> new ArrayList<>()).add(name);
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The directory the compiled classes sit in, found through this class's own file. */
    private static Path classRoot() {
        String self = GameStartup.class.getName().replace('.', '/') + ".class";
        try {
            Path file = Path.of(GameStartup.class.getClassLoader().getResource(self).toURI());
            return Path.of(file.toString().substring(0, file.toString().length() - self.length()));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}

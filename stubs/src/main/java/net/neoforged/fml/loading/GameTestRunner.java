// Stand-in for the game test server: runs every @GameTest of the mods' @GameTestHolder classes, one at a time.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;

final class GameTestRunner {
    private GameTestRunner() {
    }

    /** Runs in a fresh game directory; prints each failure and "N passed, M failed"; returns 1 on any failure. */
    static int run(Path dir) {
        deleteAll(dir);
        GameStartup.loadMods(Dist.DEDICATED_SERVER, dir);
        MinecraftServer server = GameStartup.startServer(true);
        int passed = 0;
        int failed = 0;
        for (String holder : GameStartup.annotated(GameStartup.TEST_HOLDER)) {
            Class<?> type = GameStartup.load(holder);
            if (!ModList.get().isLoaded(type.getAnnotation(GameTestHolder.class).value())) {
                continue;
            }
            List<Method> tests = Arrays.stream(type.getDeclaredMethods())
                    .filter(m -> m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers()))
                    .sorted(Comparator.comparing(Method::getName)).toList();
            for (Method test : tests) {
                String failure = runOne(server, test);
                server.tickServer();
                if (failure == null) {
                    passed++;
                } else {
                    failed++;
                    System.out.println("FAILED " + type.getSimpleName() + "." + test.getName() + ": " + failure);
                }
            }
        }
        server.stopServer();
        System.out.println(passed + " passed, " + failed + " failed");
        return failed == 0 ? 0 : 1;
    }

    /** Null when the test succeeded, else why it did not. */
    private static String runOne(MinecraftServer server, Method test) {
        GameTestHelper helper = new GameTestHelper(server.overworld());
        try {
            test.setAccessible(true);
            test.invoke(null, helper);
        } catch (InvocationTargetException e) {
            return String.valueOf(e.getCause());
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
        // Success is checked as soon as the method returns, with no ticks in between. Minecraft's
        // game test framework instead keeps a test running over ticks until it succeeds or reaches
        // its timeout.
        return helper.hasSucceeded() ? null : "ended without succeeding";
    }

    private static void deleteAll(Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

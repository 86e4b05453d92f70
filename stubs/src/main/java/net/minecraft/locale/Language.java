// Stand-in for Minecraft's Language: English texts from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static volatile Language instance;
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    /** Finds each resource root through the game's own lang file and reads every namespace's file beside it. */
    private static Map<String, String> load() {
        Map<String, String> texts = new HashMap<>();
        try {
            var roots = Language.class.getClassLoader().getResources("assets/minecraft/lang/en_us.json");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Lang files inside a jar are skipped here, so a class path of jars loads no texts
                // and every key resolves to itself; Minecraft's default language reads the game's
                // own file from its jar.
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                Path assets = Path.of(url.toURI()).getParent().getParent().getParent();
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (InputStream in = Files.newInputStream(file)) {
                            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                    .entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }
}

// Stand-in for the mod launcher's module layer: one class loader defining every game and mod module, with Mixin applied.
package net.neoforged.devlaunch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.module.Configuration;
import java.lang.module.ModuleDescriptor;
import java.lang.module.ModuleFinder;
import java.lang.module.ModuleReader;
import java.lang.module.ModuleReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The packages of the layer are loaded child-first from the classes directory and run through Mixin; everything else
 * (the JDK, the libraries, the launcher) comes from the parent loader. Defining the modules to this loader puts every
 * class into the named module that owns its package.
 */
final class LayerLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final Path root;
    /** Package -> module name. */
    private final Map<String, String> modules;
    volatile IMixinTransformer transformer;

    private LayerLoader(Path root, Map<String, String> modules, ClassLoader parent) {
        super("game-layer", parent);
        this.root = root;
        this.modules = modules;
    }

    /** Splits the packages under {@code root} into automatic modules by prefix and defines them as one layer. */
    static LayerLoader define(Path root, Map<String, String> modulesByPrefix, ClassLoader parent) throws IOException {
        Map<String, String> packages = new HashMap<>();
        Map<String, Set<String>> byModule = new TreeMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String pkg = root.relativize(file.getParent()).toString().replace(file.getFileSystem().getSeparator(), ".");
                modulesByPrefix.forEach((prefix, module) -> {
                    if (pkg.equals(prefix) || pkg.startsWith(prefix + ".")) {
                        packages.put(pkg, module);
                        byModule.computeIfAbsent(module, m -> new TreeSet<>()).add(pkg);
                    }
                });
            }
        }
        Map<String, ModuleReference> references = new HashMap<>();
        byModule.forEach((module, pkgs) -> references.put(module, new ModuleReference(
                ModuleDescriptor.newAutomaticModule(module).packages(pkgs).build(), root.toUri()) {
            @Override
            public ModuleReader open() {
                throw new UnsupportedOperationException("classes are read by the layer loader");
            }
        }));
        ModuleFinder finder = new ModuleFinder() {
            @Override
            public Optional<ModuleReference> find(String name) {
                return Optional.ofNullable(references.get(name));
            }

            @Override
            public Set<ModuleReference> findAll() {
                return Set.copyOf(references.values());
            }
        };
        Configuration configuration = ModuleLayer.boot().configuration().resolve(finder, ModuleFinder.of(), references.keySet());
        LayerLoader loader = new LayerLoader(root, packages, parent);
        ModuleLayer.defineModules(configuration, List.of(ModuleLayer.boot()), name -> loader);
        return loader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!modules.containsKey(packageOf(name))) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                type = findClass(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Path file = root.resolve(name.replace('.', '/') + ".class");
        if (!modules.containsKey(packageOf(name)) || !Files.isRegularFile(file)) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer mixin = transformer;
        if (mixin != null) {
            bytes = mixin.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Used by Class.forName(Module, String). */
    @Override
    protected Class<?> findClass(String moduleName, String name) {
        try {
            return moduleName.equals(modules.get(packageOf(name))) ? loadClass(name) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Resources of the named modules (lang files, mods.toml, mixin configs) come from the classes directory. */
    @Override
    protected URL findResource(String moduleName, String name) {
        return findResource(name);
    }

    @Override
    protected URL findResource(String name) {
        Path file = root.resolve(name);
        try {
            return Files.isRegularFile(file) ? file.toUri().toURL() : null;
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String packageOf(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }
}

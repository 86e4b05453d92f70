package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Which mod a top-level brigadier node belongs to.
 */
final class ModAttribution {
    private ModAttribution() {
    }

    /**
     * The first class that names a mod wins. "unknown" when none does, for example when every
     * class is a brigadier class or sits in an unnamed module.
     */
    static String modOf(CommandNode<CommandSourceStack> rootChild) {
        for (Class<?> code : codeOf(rootChild)) {
            String mod = modOfClass(code);
            if (mod != null) {
                return mod;
            }
        }
        return "unknown";
    }

    /**
     * Every class worth asking, in order.
     *
     * The node's original requirement comes first. After it comes the first
     * executor found below the node (or below its redirect), as a fallback when
     * the requirement names no mod.
     */
    private static List<Class<?>> codeOf(CommandNode<CommandSourceStack> rootChild) {
        List<Class<?>> classes = new ArrayList<>();

        classes.add(CommandGuard.originalOf(rootChild).getClass());

        Deque<CommandNode<CommandSourceStack>> queue = new ArrayDeque<>();
        queue.add(rootChild);
        if (rootChild.getRedirect() != null) {
            queue.add(rootChild.getRedirect());
        }
        // Identity, not equals: brigadier nodes compare by children and command, so distinct nodes
        // could look equal. It also keeps a redirect back to the same node from being walked
        // twice.
        Set<CommandNode<CommandSourceStack>> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // Breadth-first, so the executor closest to the node is taken. Only children are followed,
        // not the redirects of deeper nodes.
        while (!queue.isEmpty()) {
            CommandNode<CommandSourceStack> node = queue.poll();
            if (!seen.add(node)) {
                continue;
            }
            if (node.getCommand() != null) {
                classes.add(node.getCommand().getClass());
                // One executor is enough as a fallback.
                break;
            }
            queue.addAll(node.getChildren());
        }

        return classes;
    }

    /**
     * The mod whose jar the class was loaded from, matched by module name.
     */
    private static @Nullable String modOfClass(Class<?> code) {
        String name = code.getName();
        if (name.startsWith("com.mojang.brigadier.")) {
            // brigadier is shared between everyone.
            return null;
        }
        if (name.startsWith("net.minecraft.")) {
            return "minecraft";
        }
        if (name.startsWith("net.neoforged.")) {
            return "neoforge";
        }

        // Module#getName returns null for the unnamed module.
        String module = code.getModule().getName();
        if (module == null) {
            // Unnamed module: no jar to match against.
            return null;
        }
        // The first mod whose jar name equals the module name wins, so a jar holding several mods
        // yields the one ModList lists first.
        for (IModInfo mod : ModList.get().getMods()) {
            if (module.equals(mod.getOwningFile().getFile().getSecureJar().name())) {
                return mod.getModId();
            }
        }
        return null;
    }
}

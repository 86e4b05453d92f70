package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.tree.CommandNode;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * The one place allowed to swap out requirements on {@link CommandNode}.
 *
 * The field is private, hence the reflection. An unreachable field fails
 * loudly when this class loads rather than leaving commands unguarded.
 */
final class RequirementAccess {
    /**
     * Resolved during class initialisation. A failure surfaces on first use as an
     * ExceptionInInitializerError, before any node has been changed.
     */
    private static final Field REQUIREMENT = find();

    private RequirementAccess() {
    }

    private static Field find() {
        try {
            Field field = CommandNode.class.getDeclaredField("requirement");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException(
                    "Cannot reach CommandNode.requirement, so no command can be guarded.", e);
        }
    }

    static <S> void set(CommandNode<S> node, Predicate<S> requirement) {
        try {
            // Field.set declares IllegalAccessException even though setAccessible has already
            // succeeded.
            REQUIREMENT.set(node, requirement);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(
                    "Cannot replace the requirement of /" + node.getName(), e);
        }
    }
}

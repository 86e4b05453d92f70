package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;

import java.lang.reflect.Field;

/**
 * The second seam besides {@link RequirementAccess}: where a suggestion provider hangs.
 *
 * The field is private, hence the reflection. An unreachable field fails
 * loudly when this class loads.
 */
final class SuggestionAccess {
    /**
     * Looked up once during class initialisation, so a missing field fails before any suggestion
     * provider is replaced.
     */
    private static final Field SUGGESTIONS = find();

    private SuggestionAccess() {
    }

    private static Field find() {
        try {
            Field field = ArgumentCommandNode.class.getDeclaredField("customSuggestions");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException(
                    "Cannot reach ArgumentCommandNode.customSuggestions.", e);
        }
    }

    /**
     * Brigadier falls back to the argument type's own suggestions when this field is null.
     */
    static <S> void set(ArgumentCommandNode<S, ?> node, SuggestionProvider<S> suggestions) {
        try {
            SUGGESTIONS.set(node, suggestions);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(
                    "Cannot replace the suggestions of <" + node.getName() + ">", e);
        }
    }
}

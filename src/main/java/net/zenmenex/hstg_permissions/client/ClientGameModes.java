package net.zenmenex.hstg_permissions.client;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The game modes the server's rules still allow, as last told by it. Unknown by default: nothing is known until
 * the server has sent a set.
 */
public final class ClientGameModes {

    /**
     * The set is volatile and always replaced whole. Readers copy it to a local first, so a
     * concurrent reset cannot null it between the check and the use.
     */
    @Nullable
    private static volatile Set<String> allowed;

    private ClientGameModes() {
    }

    public static void set(Collection<String> modes) {
        // An immutable copy; duplicates collapse and null modes throw.
        allowed = Set.copyOf(modes);
    }

    public static void reset() {
        allowed = null;
    }

    /** Whether the server has spoken at all. */
    public static boolean known() {
        return allowed != null;
    }

    public static boolean allows(String mode) {
        var set = allowed;
        return set != null && set.contains(mode);
    }

    /** Whether at least one mode is permitted. */
    public static boolean anyAllowed() {
        var set = allowed;
        return set != null && !set.isEmpty();
    }
}

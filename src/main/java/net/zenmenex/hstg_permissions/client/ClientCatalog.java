package net.zenmenex.hstg_permissions.client;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;

import org.jetbrains.annotations.Nullable;

/**
 * The command catalog as received from the server. Lifecycle: {@code NONE} until a request is made,
 * {@code LOADING} while the request is out, then {@code READY} or {@code UNAVAILABLE} (server without this
 * addon). {@link #version()} changes on every transition so open screens can adopt a late answer.
 */
public final class ClientCatalog {

    /**
     * Every accessor synchronizes on the class, so state, catalog and version always change
     * together.
     */
    public enum State { NONE, LOADING, READY, UNAVAILABLE }

    private static State state = State.NONE;
    @Nullable
    private static CommandCatalog catalog;
    private static long version;

    private ClientCatalog() {
    }

    public static synchronized void loading() {
        state = State.LOADING;
        // LOADING keeps the previous catalog, so get() can still return it while a new request is
        // out.
        version++;
    }

    public static synchronized void received(CommandCatalog answer) {
        state = State.READY;
        catalog = answer;
        // The version increases even when the new state equals the old one.
        version++;
    }

    public static synchronized void unavailable() {
        state = State.UNAVAILABLE;
        // UNAVAILABLE and NONE both clear the catalog, so get() is null in those states.
        catalog = null;
        version++;
    }

    public static synchronized void reset() {
        state = State.NONE;
        catalog = null;
        version++;
    }

    public static synchronized State state() {
        return state;
    }

    @Nullable
    public static synchronized CommandCatalog get() {
        return catalog;
    }

    public static synchronized long version() {
        return version;
    }
}

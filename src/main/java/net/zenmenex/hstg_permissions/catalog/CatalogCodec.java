/*
 * Serializes a catalog to a flat byte array with DataOutputStream and reads it back with
 * DataInputStream, so encode and decode must walk the parts in the same sequence with the same
 * element layout. Two pairs of helpers carry string lists and string maps as a count followed by
 * modified-UTF entries, and both directions share them. Decoding rebuilds the maps and the two set
 * parts as hash collections, so their iteration order after a round trip need not match the
 * original's. Any I/O failure leaves either method as an UncheckedIOException.
 */
package net.zenmenex.hstg_permissions.catalog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a {@link CommandCatalog} into bytes and back, for the catalog payload.
 *
 * The six parts are written in constructor order; every collection is preceded by its size.
 */
public final class CatalogCodec {

    private CatalogCodec() {
    }

    public static byte[] encode(CommandCatalog catalog) {
        var bytes = new ByteArrayOutputStream();
        // The byte array is read only after this block, once try-with-resources has closed and
        // flushed the stream.
        try (var out = new DataOutputStream(bytes)) {
            // Each node is its path as a counted string list followed by one boolean; a node with
            // path gamemode, creative and value true takes 4 + (2+8) + (2+8) + 1 = 25 bytes.
            out.writeInt(catalog.nodes().size());
            for (var node : catalog.nodes()) {
                writeStrings(out, node.path());
                out.writeBoolean(node.value());
            }
            writeMap(out, catalog.rootMods());
            writeMap(out, catalog.aliasTargets());
            // openValues holds string lists, so it gets its own count and each element is a nested
            // counted list.
            out.writeInt(catalog.openValues().size());
            for (var prefix : catalog.openValues()) {
                writeStrings(out, prefix);
            }
            writeStrings(out, catalog.protectedPaths());
            writeStrings(out, catalog.neverLockableMods());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // An empty catalog encodes to six zero counts, 24 bytes in all.
        return bytes.toByteArray();
    }

    public static CommandCatalog decode(byte[] data) {
        try (var in = new DataInputStream(new ByteArrayInputStream(data))) {
            var nodes = new ArrayList<CommandCatalog.Node>();
            // A zero or negative count ends the loop at once and reads as an empty part; running
            // out of bytes raises EOFException, rethrown unchecked.
            for (int i = in.readInt(); i > 0; i--) {
                // Java evaluates arguments left to right, so the path is read before the boolean,
                // matching the write order.
                nodes.add(new CommandCatalog.Node(readStrings(in), in.readBoolean()));
            }
            var rootMods = readMap(in);
            var aliasTargets = readMap(in);
            var openValues = new HashSet<List<String>>();
            for (int i = in.readInt(); i > 0; i--) {
                openValues.add(readStrings(in));
            }
            var protectedPaths = readStrings(in);
            // readStrings gives a list, so it is copied into a HashSet for the set part.
            Set<String> neverLockableMods = new HashSet<>(readStrings(in));
            return new CommandCatalog(nodes, rootMods, aliasTargets, openValues, protectedPaths, neverLockableMods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeStrings(DataOutputStream out, Collection<String> strings) throws IOException {
        out.writeInt(strings.size());
        for (var string : strings) {
            out.writeUTF(string);
        }
    }

    private static List<String> readStrings(DataInputStream in) throws IOException {
        var strings = new ArrayList<String>();
        for (int i = in.readInt(); i > 0; i--) {
            strings.add(in.readUTF());
        }
        return strings;
    }

    private static void writeMap(DataOutputStream out, Map<String, String> map) throws IOException {
        out.writeInt(map.size());
        for (var entry : map.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue());
        }
    }

    private static Map<String, String> readMap(DataInputStream in) throws IOException {
        var map = new HashMap<String, String>();
        for (int i = in.readInt(); i > 0; i--) {
            // The key is read before the value because arguments evaluate left to right; a key
            // that appears twice keeps its last value.
            map.put(in.readUTF(), in.readUTF());
        }
        return map;
    }
}

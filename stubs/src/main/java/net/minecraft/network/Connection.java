// Stand-in for Minecraft's Connection: one end of an in-process link between a server player and a client.
package net.minecraft.network;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class Connection {
    private @Nullable PacketListener listener;
    private @Nullable Connection peer;
    /** The payload channels this end can receive. */
    private Set<ResourceLocation> channels = Set.of();

    /** An end that receives packets flowing {@code receiving}; it reaches nobody until {@link #connect}. */
    public Connection(PacketFlow receiving) {
    }

    /** Links a server end and a client end; each end names the payload channels it can receive. */
    public static void connect(Connection server, Set<ResourceLocation> serverChannels,
                               Connection client, Set<ResourceLocation> clientChannels) {
        server.peer = client;
        client.peer = server;
        server.channels = Set.copyOf(serverChannels);
        client.channels = Set.copyOf(clientChannels);
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /** Whether the other end registered the payload channel. */
    public boolean hasChannel(ResourceLocation id) {
        return peer != null && peer.channels.contains(id);
    }

    /** Hands the packet to the listener of the other end, if there is one. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        Connection other = peer;
        if (other != null && other.listener != null) {
            ((Packet<PacketListener>) packet).handle(other.listener);
        }
    }

    /** Ends the link; the other end's listener hears of it. */
    public void disconnect() {
        Connection other = peer;
        peer = null;
        if (other != null) {
            other.peer = null;
            if (other.listener != null) {
                other.listener.onDisconnect();
            }
        }
    }
}

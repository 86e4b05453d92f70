// Stand-in for Minecraft's PacketListener: the side that handles packets arriving on a connection.
package net.minecraft.network;

public interface PacketListener {
    /** The other end went away. */
    default void onDisconnect() {
    }
}

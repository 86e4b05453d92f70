// Stand-in for NeoForge's IPayloadContext: who sent a payload, how to answer, and the way onto the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the local player on a client. */
    Player player();

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);

    /** Runs the work on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable work);

    PacketFlow flow();
}

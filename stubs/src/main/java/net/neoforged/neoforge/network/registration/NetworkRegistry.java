// Stand-in for NeoForge's NetworkRegistry: the registered payloads, turned into bytes and back through their codecs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler) {
    }

    /** Per direction of travel: payload id -> codec and handler of the receiving side. */
    private static final Map<PacketFlow, Map<ResourceLocation, Registration<?>>> REGISTRATIONS = Map.of(
            PacketFlow.SERVERBOUND, new ConcurrentHashMap<>(), PacketFlow.CLIENTBOUND, new ConcurrentHashMap<>());

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(PacketFlow flow, CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super FriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler) {
        // A second registration of the same id in one direction silently replaces the first in
        // this stub, and nothing checks when registration happens; NeoForge rejects a duplicate
        // payload id and any registration after network setup.
        REGISTRATIONS.get(flow).put(type.id(), new Registration<>(codec, handler));
    }

    /** The payload ids a side can receive: for the server SERVERBOUND, for a client CLIENTBOUND. */
    public static Set<ResourceLocation> channels(PacketFlow flow) {
        return Set.copyOf(REGISTRATIONS.get(flow).keySet());
    }

    /** The payload, encoded by its codec, as the packet that carries it in {@code flow}. */
    @SuppressWarnings("unchecked")
    public static Packet<?> packet(CustomPacketPayload payload, PacketFlow flow) {
        var registration = (Registration<CustomPacketPayload>) registration(payload.type(), flow);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.EMPTY_BUFFER);
        registration.codec().encode(buffer, payload);
        byte[] data = new byte[buffer.readableBytes()];
        buffer.readBytes(data);
        return flow == PacketFlow.CLIENTBOUND
                ? new ClientboundCustomPayloadPacket(payload.type(), data)
                : new ServerboundCustomPayloadPacket(payload.type(), data);
    }

    /** Decodes a received payload and hands it to its handler. */
    public static CustomPacketPayload decode(CustomPacketPayload.Type<?> type, byte[] data, PacketFlow flow) {
        return registration(type, flow).codec().decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(data)));
    }

    /** Decodes a received payload and hands it to its handler with a context for the receiving side. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload.Type<?> type, byte[] data, PacketFlow flow, Player player,
                               Consumer<Packet<?>> replies, Consumer<Runnable> mainThread) {
        CustomPacketPayload payload = decode(type, data, flow);
        PacketFlow back = flow == PacketFlow.CLIENTBOUND ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
        ((Registration<CustomPacketPayload>) registration(type, flow)).handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void reply(CustomPacketPayload answer) {
                replies.accept(packet(answer, back));
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return CompletableFuture.runAsync(work, mainThread::accept);
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }
        });
    }

    private static Registration<?> registration(CustomPacketPayload.Type<?> type, PacketFlow flow) {
        Registration<?> registration = REGISTRATIONS.get(flow).get(type.id());
        if (registration == null) {
            throw new IllegalStateException("No payload " + type.id() + " is registered for " + flow);
        }
        return registration;
    }
}

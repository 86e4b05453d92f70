/*
 * Carries the command catalog from server to client as one length-prefixed byte array produced by
 * CatalogCodec. The decoded catalog is then handed to the client catalog store on the main thread.
 */
package net.zenmenex.hstg_permissions.network;

import net.zenmenex.hstg_permissions.catalog.CatalogCodec;
import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.client.ClientCatalog;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: the permission-screen catalog. */
public record CatalogPayload(CommandCatalog catalog) implements CustomPacketPayload {
    public static final Type<CatalogPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("hstg_permissions", "catalog"));

    /**
     * The catalog is encoded as a whole; writeByteArray prefixes the bytes with their length, so
     * the reader knows where they end.
     */
    public static final StreamCodec<FriendlyByteBuf, CatalogPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeByteArray(CatalogCodec.encode(payload.catalog())),
            buf -> new CatalogPayload(CatalogCodec.decode(buf.readByteArray()))
    );

    public static void handle(CatalogPayload payload, IPayloadContext context) {
        // enqueueWork moves the update onto the game's main thread instead of the thread that
        // received the packet.
        context.enqueueWork(() -> ClientCatalog.received(payload.catalog()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries an empty client request for the command catalog. The server builds the answer on its
 * main thread and replies with a catalog payload only when CatalogAnswer yields one, so a refused
 * request gets no reply at all.
 */
package net.zenmenex.hstg_permissions.network;

import net.zenmenex.hstg_permissions.HSTGPermissions;
import net.zenmenex.hstg_permissions.catalog.CatalogCodec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: "send me the command catalog". Only players allowed to see it get an answer. */
public record CatalogRequestPayload() implements CustomPacketPayload {
    public static final Type<CatalogRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("hstg_permissions", "catalog_request"));

    /**
     * The unit codec writes no bytes, and decoding yields this same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, CatalogRequestPayload> STREAM_CODEC = StreamCodec.unit(new CatalogRequestPayload());

    public static void handle(CatalogRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CatalogAnswer.forPlayer(player).ifPresent(catalog -> {
                // The catalog is encoded here only to report its size; the reply's codec encodes
                // it again when it is sent.
                HSTGPermissions.LOGGER.info("Sending {} command paths ({} bytes) to {}",
                        catalog.nodes().size(), CatalogCodec.encode(catalog).length, player.getGameProfile().getName());
                context.reply(new CatalogPayload(catalog));
            });
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

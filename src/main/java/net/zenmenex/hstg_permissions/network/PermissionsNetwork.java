package net.zenmenex.hstg_permissions.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the mod's payloads on protocol version "1"; the channel is optional, so clients without it can still connect. */
public final class PermissionsNetwork {
    private PermissionsNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Optional lets clients without this channel still connect. Both sides register version
        // "1", so a change to any codec below needs a new version on both.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToServer(CatalogRequestPayload.TYPE, CatalogRequestPayload.STREAM_CODEC, CatalogRequestPayload::handle);
        registrar.playToClient(CatalogPayload.TYPE, CatalogPayload.STREAM_CODEC, CatalogPayload::handle);
        registrar.playToClient(GameModesPayload.TYPE, GameModesPayload.STREAM_CODEC, GameModesPayload::handle);
        registrar.playToClient(RanksPayload.TYPE, RanksPayload.STREAM_CODEC, RanksPayload::handle);
    }
}

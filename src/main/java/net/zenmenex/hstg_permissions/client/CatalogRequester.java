package net.zenmenex.hstg_permissions.client;

import net.zenmenex.hstg_permissions.network.CatalogRequestPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Asks the server for the command catalog, but only when the connection has the request channel; otherwise the
 * catalog is marked unavailable right away.
 */
final class CatalogRequester {

    private CatalogRequester() {
    }

    static void request() {
        // The connection is null when no server is connected.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null || !connection.hasChannel(CatalogRequestPayload.TYPE)) {
            ClientCatalog.unavailable();
            return;
        }
        // LOADING is set before sending, so a fast answer's READY is never overwritten by a late
        // LOADING.
        ClientCatalog.loading();
        PacketDistributor.sendToServer(new CatalogRequestPayload());
    }
}

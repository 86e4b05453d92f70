/*
 * Client-only event handlers that drop cached server state on logout and add ranks to player name
 * tags.
 */
package net.zenmenex.hstg_permissions.client;

import net.zenmenex.hstg_permissions.HSTGPermissions;
import net.zenmenex.hstg_permissions.rank.RankDisplay;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

@EventBusSubscriber(modid = HSTGPermissions.MODID, value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // All three caches are cleared, so the next connection starts from catalog state NONE,
        // unknown game modes and no ranks.
        ClientCatalog.reset();
        ClientGameModes.reset();
        ClientRanks.reset();
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        // decorate a player's name tag with their rank, if they have one
        if (event.getEntity() instanceof Player player) {
            // Players with no rank entry keep their name tag unchanged.
            ClientRanks.get(player.getUUID()).ifPresent(rank ->
                    event.setContent(RankDisplay.decorate(event.getContent(), rank)));
        }
    }
}

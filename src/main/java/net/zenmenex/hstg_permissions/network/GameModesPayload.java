/*
 * Sends the client the list of game-mode names it may use and stores that list in ClientGameModes
 * on the main thread.
 */
package net.zenmenex.hstg_permissions.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.zenmenex.hstg_permissions.client.ClientGameModes;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: the game modes the player may use (drives the menu filter and the F3 shortcuts). */
public record GameModesPayload(List<String> allowed) implements CustomPacketPayload {
    public static final Type<GameModesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("hstg_permissions", "game_modes"));

    /**
     * Encoded as a count-prefixed list of UTF-8 strings, which maps to and from the record's
     * single field.
     */
    public static final StreamCodec<ByteBuf, GameModesPayload> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).map(GameModesPayload::new, GameModesPayload::allowed);

    public static void handle(GameModesPayload payload, IPayloadContext context) {
        // Queued so that the set changes on the main thread, where the switcher screen and key
        // handlers read it.
        context.enqueueWork(() -> ClientGameModes.set(payload.allowed()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

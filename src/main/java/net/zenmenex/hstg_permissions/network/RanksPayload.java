/*
 * Carries per-player prefix and suffix text to the client, together with a replace flag. The
 * handler turns the entries into a map of Rank values and passes it, with the flag unchanged, to
 * ClientRanks on the main thread.
 */
package net.zenmenex.hstg_permissions.network;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zenmenex.hstg_permissions.client.ClientRanks;
import net.zenmenex.hstg_permissions.rank.Rank;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: display-rank snapshot (full, or delta when replace=false). */
public record RanksPayload(boolean replace, List<Entry> entries) implements CustomPacketPayload {
    public record Entry(UUID player, String prefix, String suffix) {
        /**
         * Wire order for each entry is the UUID, then the prefix, then the suffix; both strings
         * are UTF-8.
         */
        static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Entry::player,
                ByteBufCodecs.STRING_UTF8, Entry::prefix,
                ByteBufCodecs.STRING_UTF8, Entry::suffix,
                Entry::new
        );
    }

    public static final Type<RanksPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("hstg_permissions", "ranks"));

    /**
     * The replace flag comes first, followed by the count-prefixed entry list.
     */
    public static final StreamCodec<ByteBuf, RanksPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RanksPayload::replace,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), RanksPayload::entries,
            RanksPayload::new
    );

    public static void handle(RanksPayload payload, IPayloadContext context) {
        // Built before queueing, in the same order as the entries. If a UUID is repeated, only its
        // last prefix and suffix are kept, but it stays in the position where it first appeared.
        Map<UUID, Rank> ranks = new LinkedHashMap<>();
        for (Entry entry : payload.entries()) {
            ranks.put(entry.player(), new Rank(entry.prefix(), entry.suffix()));
        }
        context.enqueueWork(() -> ClientRanks.apply(payload.replace(), ranks));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

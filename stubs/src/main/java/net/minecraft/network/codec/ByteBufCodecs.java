// Stand-in for Minecraft's ByteBufCodecs: the plain codecs the payloads are built from.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** A length-prefixed UTF-8 string. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, text) -> {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Fixed four-byte length and no size cap here; Minecraft writes a VarInt length and limits
        // the string to 32767 characters.
        buffer.writeInt(bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        byte[] bytes = new byte[buffer.readInt()];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    private ByteBufCodecs() {
    }

    /** A count, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buffer, list) -> {
            // Four-byte count; Minecraft writes a VarInt.
            buffer.writeInt(list.size());
            list.forEach(value -> element.encode(buffer, value));
        }, buffer -> {
            List<V> list = new ArrayList<>();
            for (int i = buffer.readInt(); i > 0; i--) {
                list.add(element.decode(buffer));
            }
            return list;
        });
    }
}

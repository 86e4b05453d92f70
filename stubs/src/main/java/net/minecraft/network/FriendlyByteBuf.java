// Stand-in for Minecraft's FriendlyByteBuf: a heap buffer with the helpers payload codecs use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /** A buffer holding a copy of the readable bytes of {@code source}. */
    public FriendlyByteBuf(ByteBuf source) {
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(256, source.readableBytes()), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        byte[] bytes = new byte[readInt()];
        readBytes(bytes);
        return bytes;
    }
}

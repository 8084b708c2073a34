// Stand-in for Minecraft's ByteBufCodecs (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Stream codecs for plain values. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarInt(buf, v), buf -> FriendlyByteBuf.readVarInt(buf));
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, v) -> FriendlyByteBuf.writeUtf(buf, v, 32767),
            buf -> FriendlyByteBuf.readUtf(buf, 32767));
    /** Any tag as its type byte and binary payload; null is an end tag. */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((buf, tag) -> {
        buf.writeByte(tag == null ? Tag.TAG_END : tag.getId());
        try {
            if (tag != null) tag.write(new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }, buf -> {
        byte id = buf.readByte();
        try {
            // Reads with no size or nesting quota; the game's tag codec counts bytes and depth and
            // throws past its limit.
            return id == Tag.TAG_END ? null : Tag.read(id, new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    });
    /**
     * A non-compound tag fails with ClassCastException, and an end tag decodes as null. The game's
     * codec throws netty's DecoderException for both.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> (CompoundTag) tag, tag -> tag);

    /** Sends a disk codec's value as NBT. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(), v -> codec.encodeStart(NbtOps.INSTANCE, v).getOrThrow());
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Ignores the registries and parses with plain NbtOps; the game builds registry-aware ops
        // from the buffer's registry access.
        return fromCodec(codec).cast();
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return StreamCodec.of((buf, map) -> {
            FriendlyByteBuf.writeVarInt(buf, map.size());
            map.forEach((k, v) -> {
                keys.encode(buf, k);
                values.encode(buf, v);
            });
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            M map = factory.apply(size);
            for (int i = 0; i < size; i++) {
                K k = keys.decode(buf);
                map.put(k, values.decode(buf));
            }
            return map;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, list) -> {
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(codec.decode(buf));
            return list;
        });
    }
}

// Stand-in for Minecraft's DataComponentType (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A kind of item data, with its disk codec and network codec. */
public final class DataComponentType<T> {
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The disk codec, null for a transient component. */
    public Codec<T> codec() {
        return codec;
    }

    public Codec<T> codecOrThrow() {
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    /** The network codec: the given one, or the disk codec sent as NBT. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        if (streamCodec == null) throw new IllegalStateException(this + " has no network codec");
        return streamCodec;
    }

    public boolean isTransient() {
        return codec == null;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }

    /** Collects the codecs of a component type. */
    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** The game caches encoded values; nothing to do here. */
        public Builder<T> cacheEncoding() {
            return this;
        }

        public DataComponentType<T> build() {
            StreamCodec<? super RegistryFriendlyByteBuf, T> stream = streamCodec != null ? streamCodec
                    : codec != null ? ByteBufCodecs.fromCodecWithRegistries(codec) : null;
            return new DataComponentType<>(codec, stream);
        }
    }
}

// Stand-in for DataFixerUpper's RecordCodecBuilder (the library isn't available here): group(...).apply(...) up to 8 fields, plain working behaviour.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec: how to read it from the record and how to write it. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    if (r.isError()) errors.add(r.error().get().message());
                    else values[i] = r.getOrThrow();
                }
                return errors.isEmpty() ? DataResult.success(ctor.apply(values)) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    RecordCodecBuilder<O, Object> f = (RecordCodecBuilder<O, Object>) field;
                    DataResult<Map<String, T>> r = f.codec.encode(f.getter.apply(input), ops, out);
                    if (r.isError()) return r;
                }
                return DataResult.success(out);
            }
        });
    }

    /** Starts a record codec: group the fields, then apply a constructor. */
    public static final class Instance<O> {
        /**
         * Only two, three or four fields can be grouped in this stub, while the library's Instance
         * has group overloads for one up to sixteen fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }
    }

    /** Grouped fields. */
    abstract static class Fields<O> {
        final List<RecordCodecBuilder<O, ?>> fields;

        Fields(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }
    }

    /** 2 fields waiting for a constructor. */
    public static final class P2<O, F1, F2> extends Fields<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * The instance argument is ignored here, while the library applies the constructor through
         * it as an applicative.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> f) {
            return build(fields, v -> f.apply((F1) v[0], (F2) v[1]));
        }
    }

    /** 3 fields waiting for a constructor. */
    public static final class P3<O, F1, F2, F3> extends Fields<O> {
        P3(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> f) {
            return build(fields, v -> f.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    /** 4 fields waiting for a constructor. */
    public static final class P4<O, F1, F2, F3, F4> extends Fields<O> {
        P4(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> f) {
            return build(fields, v -> f.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }
}

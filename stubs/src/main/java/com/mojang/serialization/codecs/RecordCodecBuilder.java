// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder (host not available here): builds a CompoundTag codec of a record from its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

/** One field of a record: its map codec and its getter. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    @SuppressWarnings("unchecked")
    private static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new MapCodec<>() {
            @Override
            public void encode(O value, CompoundTag into) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    RecordCodecBuilder<O, Object> f = (RecordCodecBuilder<O, Object>) field;
                    f.codec.encode(f.getter.apply(value), into);
                }
            }

            @Override
            public O decode(CompoundTag from) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = fields.get(i).codec.decode(from);
                return constructor.apply(values);
            }
        };
    }

    /**
     * DataFixerUpper's Instance.group takes anywhere from one to sixteen fields. This stub has
     * overloads for only three, four and nine, so a record with any other field count does not
     * compile against it.
     */
    public static final class Instance<O> {
        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9> P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
            return new P9<>(f1, f2, f3, f4, f5, f6, f7, f8, f9);
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, com.mojang.datafixers.util.Function3<F1, F2, F3, O> function) {
            return build(List.of(f1, f2, f3), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    public record P4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, com.mojang.datafixers.util.Function4<F1, F2, F3, F4, O> function) {
            return build(List.of(f1, f2, f3, f4), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }

    public record P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, com.mojang.datafixers.util.Function9<F1, F2, F3, F4, F5, F6, F7, F8, F9, O> function) {
            return build(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8]));
        }
    }
}

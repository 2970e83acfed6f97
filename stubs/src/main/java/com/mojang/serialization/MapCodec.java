// Stand-in for Mojang DataFixerUpper's MapCodec (host not available here): reads/writes one part of a CompoundTag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    void encode(A value, CompoundTag into);

    /**
     * As in Codec, decode throws IllegalStateException where DataFixerUpper's MapCodec gives a
     * DataResult error, and it reads only a CompoundTag instead of any MapLike.
     */
    A decode(CompoundTag from);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    default <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(S value, CompoundTag into) {
                self.encode(from.apply(value), into);
            }

            @Override
            public S decode(CompoundTag tag) {
                return to.apply(self.decode(tag));
            }
        };
    }

    /** This map codec as a codec of a whole CompoundTag. */
    default Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            self.encode(value, tag);
            return tag;
        }, tag -> {
            if (!(tag instanceof CompoundTag compound)) throw new IllegalStateException("Not a map: " + tag);
            return self.decode(compound);
        });
    }

    static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public void encode(A v, CompoundTag into) {
            }

            @Override
            public A decode(CompoundTag from) {
                return value;
            }
        };
    }

}

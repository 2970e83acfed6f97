// Stand-in for Mojang DataFixerUpper's Codec (host not available here): encodes a value to an NBT Tag and decodes it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** The stand-in works on NBT directly: {@link #encode} gives a Tag, {@link #decode} reads one and throws on a mismatch. */
public interface Codec<A> {
    /**
     * DataFixerUpper's Codec encodes through any DynamicOps and returns a DataResult that carries
     * errors. This stub is fixed to NBT: encode returns the Tag itself, and each decode failure
     * here, such as a wrong tag type or a missing field, throws IllegalStateException instead of
     * giving an error result.
     */
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<? super A, ? extends Tag> encoder, Function<? super Tag, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    private static NumericTag numeric(Tag tag) {
        if (tag instanceof NumericTag n) return n;
        throw new IllegalStateException("Not a number: " + tag);
    }

    Codec<Integer> INT = of(IntTag::valueOf, t -> numeric(t).getAsInt());
    Codec<Float> FLOAT = of(FloatTag::valueOf, t -> numeric(t).getAsFloat());
    Codec<Boolean> BOOL = of(ByteTag::valueOf, t -> numeric(t).getAsByte() != 0);
    Codec<String> STRING = of(StringTag::valueOf, t -> {
        if (t instanceof StringTag s) return s.getAsString();
        throw new IllegalStateException("Not a string: " + t);
    });

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            ListTag tag = new ListTag();
            for (A a : list) tag.add(self.encode(a));
            return tag;
        }, t -> {
            if (!(t instanceof ListTag list)) throw new IllegalStateException("Not a list: " + t);
            List<A> out = new ArrayList<>();
            for (Tag e : list) out.add(self.decode(e));
            return Collections.unmodifiableList(out);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.encode(from.apply(s)), t -> to.apply(self.decode(t)));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<K, V> e : map.entrySet()) tag.put(keyCodec.encode(e.getKey()).getAsString(), valueCodec.encode(e.getValue()));
            return tag;
        }, t -> {
            if (!(t instanceof CompoundTag compound)) throw new IllegalStateException("Not a map: " + t);
            Map<K, V> out = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) out.put(keyCodec.decode(StringTag.valueOf(key)), valueCodec.decode(compound.get(key)));
            return Collections.unmodifiableMap(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(A value, CompoundTag into) {
                into.put(name, self.encode(value));
            }

            @Override
            public A decode(CompoundTag from) {
                Tag tag = from.get(name);
                if (tag == null) throw new IllegalStateException("No key " + name + " in " + from);
                return self.decode(tag);
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(Optional<A> value, CompoundTag into) {
                value.ifPresent(v -> into.put(name, self.encode(v)));
            }

            @Override
            public Optional<A> decode(CompoundTag from) {
                Tag tag = from.get(name);
                return tag == null ? Optional.empty() : Optional.of(self.decode(tag));
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}

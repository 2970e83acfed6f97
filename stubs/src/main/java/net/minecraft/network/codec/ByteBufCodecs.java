// Stand-in for Minecraft's ByteBufCodecs (host not available here): the basic stream codecs (bool, numbers, VarInt, UTF-8, NBT, lists, registries).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.resources.ResourceKey;

public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, buf -> {
        Tag tag = FriendlyByteBuf.readNbt(buf);
        if (tag == null) throw new IllegalStateException("Expected non-null tag");
        return tag;
    });

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, v) -> Utf8String.write(buf, v, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, v) -> {
            buf.writeBoolean(v.isPresent());
            v.ifPresent(value -> codec.encode(buf, value));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buf, c) -> {
            if (c.size() > maxSize) throw new IllegalArgumentException(c.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, c.size());
            for (V v : c) codec.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            C c = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < n; i++) c.add(codec.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    /** A registry entry sent as its numeric id in the built-in registry with this key. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of((buf, v) -> {
            Registry<T> registry = lookup(buf, registryKey);
            int id = registry.getId(v);
            if (id < 0) throw new IllegalArgumentException("Can't find id for '" + v + "' in registry " + registryKey.location());
            VarInt.write(buf, id);
        }, buf -> {
            int id = VarInt.read(buf);
            T value = lookup(buf, registryKey).byId(id);
            if (value == null) throw new IllegalStateException("Unknown id " + id + " in registry " + registryKey.location());
            return value;
        });
    }

    /**
     * Falls back to the built-in registry when the buffer has no registry access or lacks this
     * key, while Minecraft's registry codec looks the registry up only through the buffer's
     * registry access and fails when it is not there.
     */
    private static <T> Registry<T> lookup(RegistryFriendlyByteBuf buf, ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = buf.registryAccess() != null ? buf.registryAccess().<T>registry(key).orElse(null) : null;
        if (registry == null) registry = BuiltInRegistries.byKey(key);
        if (registry == null) throw new IllegalStateException("Unknown registry " + key);
        return registry;
    }
}

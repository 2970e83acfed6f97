// Stand-in for Minecraft's Registry (host not available here): id <-> value <-> holder lookups of one registry.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    ResourceLocation getKey(T value);

    int getId(T value);

    T byId(int id);

    int size();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(int id);

    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    default boolean containsKey(ResourceLocation id) {
        return get(id) != null;
    }

    default boolean containsKey(ResourceKey<T> key) {
        return get(key) != null;
    }

    default Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        int n = size();
        return n == 0 ? Optional.empty() : getHolder(random.nextInt(n));
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return self.key();
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return self.getHolder(key);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return self.holders();
            }
        };
    }

    /**
     * A registry that is not a MappedRegistry fails this cast with ClassCastException; Minecraft
     * casts to WritableRegistry instead.
     */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}

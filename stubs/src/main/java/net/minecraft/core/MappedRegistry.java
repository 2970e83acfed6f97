// Stand-in for Minecraft's MappedRegistry (host not available here): the one writable registry, kept in insertion order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        if (value == null) throw new NullPointerException("Null value for " + entryKey);
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        ids.put(value, byId.size());
        byId.add(holder);
        return holder;
    }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        return register(ResourceKey.create(key, id), value);
    }

    /**
     * Only blocks further register calls in this stub, whereas Minecraft's freeze also checks for
     * unbound entries and unregistered intrusive holders and throws if any remain.
     */
    public void freeze() {
        frozen = true;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        return h == null ? null : h.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return entryKey == null ? Optional.empty() : getHolder(entryKey.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(byId).stream();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        for (Holder.Reference<T> h : byId) map.put(h.key(), h.value());
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byId.size() + ")]";
    }
}

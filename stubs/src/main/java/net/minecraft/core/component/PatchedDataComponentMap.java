// Stand-in for Minecraft's PatchedDataComponentMap (host not available here): an item's default components plus a stack's own changes.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    /** type -> Optional.of(value) when set, Optional.empty() when removed from the prototype. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return prototype.get(type);
    }

    /** Sets a value (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) get(type);
        Object base = prototype.get(type);
        if (Objects.equals(value, base)) patch.remove(type);
        else patch.put(type, Optional.ofNullable(value));
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    public DataComponentMap prototype() {
        return prototype;
    }

    /** The stack's own changes: type -> value, or empty for a removed default. */
    public Map<DataComponentType<?>, Optional<?>> patch() {
        return java.util.Collections.unmodifiableMap(patch);
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) keys.add(e.getKey());
            else keys.remove(e.getKey());
        }
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        // Prototypes are compared by identity in this stub, where Minecraft compares them with
        // equals, so two maps over distinct but equal prototypes differ here.
        return o instanceof PatchedDataComponentMap other && prototype == other.prototype && patch.equals(other.patch);
    }

    @Override
    public int hashCode() {
        return patch.hashCode();
    }

    @Override
    public String toString() {
        return "{" + prototype + " + " + patch + "}";
    }
}

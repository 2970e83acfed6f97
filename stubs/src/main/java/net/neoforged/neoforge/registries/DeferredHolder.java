// Stand-in for NeoForge's DeferredHolder (host not available here): a handle to a registry entry that is filled when the registry event runs.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    /** Called by DeferredRegister when the value was put into its registry. */
    void bind(T value) {
        this.value = value;
    }

    /** The registered value; throws when the registry event has not run yet. */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.byKey(ResourceKey.createRegistryKey(key.registry()));
            R found = registry == null ? null : registry.get(key.location());
            if (found == null) {
                throw new NullPointerException("Trying to access unbound value: " + key);
            }
            value = (T) found;
        }
        return value;
    }

    @Override
    public T value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> h && h.unwrapKey().map(k -> k == key).orElse(false));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}

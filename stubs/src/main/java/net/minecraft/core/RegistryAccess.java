// Stand-in for Minecraft's RegistryAccess (host not available here): access to registries by key, here the built-in ones.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    interface Frozen extends RegistryAccess {
    }

    /** Every registry in BuiltInRegistries.REGISTRY (the stand-in has no data-driven registries of its own). */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) ((Registry<Registry<?>>) registries).get(key.location()));
            }
        };
    }

    /** The stand-in's single access: the built-in registries. */
    static Frozen builtin() {
        return Holder0.BUILTIN;
    }

    final class Holder0 {
        private static final Frozen BUILTIN = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

        private Holder0() {
        }
    }
}

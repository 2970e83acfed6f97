// Stand-in for Minecraft's Holder (host not available here): a value with its registry key (Reference) or a bare value (Direct).
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default Kind kind() {
        return unwrapKey().isPresent() ? Kind.REFERENCE : Kind.DIRECT;
    }

    default boolean is(ResourceLocation id) {
        return unwrapKey().map(k -> k.location().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default boolean is(Predicate<ResourceKey<T>> predicate) {
        return unwrapKey().map(predicate::test).orElse(false);
    }

    default boolean is(TagKey<T> tag) {
        return tags().anyMatch(tag::equals);
    }

    default boolean is(Holder<T> other) {
        if (this == other) return true;
        Optional<ResourceKey<T>> key = unwrapKey();
        return key.isPresent() && key.equals(other.unwrapKey());
    }

    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    /** A registry entry: its key, its value once bound, and the tags it is in. Identity is the entry. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        /**
         * Nothing in this stub adds to this set, so tags() is always empty and is(TagKey) is
         * false; Minecraft binds an entry's tags when they load.
         */
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

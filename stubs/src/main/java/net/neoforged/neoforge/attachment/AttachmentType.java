// Stand-in for NeoForge's AttachmentType (host not available here): a kind of data attached to entities: default value, optional NBT serializer, copy-on-death flag.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.common.util.INBTSerializable;
import org.jetbrains.annotations.Nullable;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValueSupplier;
    @Nullable
    final IAttachmentSerializer<?, T> serializer;
    final boolean copyOnDeath;
    @Nullable
    final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
        this.syncCodec = builder.syncCodec;
    }

    // Only the Supplier form: a Function<IAttachmentHolder, T> overload would make builder(List::of) ambiguous.
    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Supplier<S> defaultValueSupplier) {
        return serializable(holder -> defaultValueSupplier.get());
    }

    /** An attachment that saves itself (INBTSerializable); loading builds a fresh default and fills it from the tag. */
    @SuppressWarnings("unchecked")
    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Function<IAttachmentHolder, S> defaultValueConstructor) {
        return new Builder<S>(defaultValueConstructor).serialize(new IAttachmentSerializer<T, S>() {
            @Override
            public S read(IAttachmentHolder holder, T tag, HolderLookup.Provider provider) {
                S value = defaultValueConstructor.apply(holder);
                value.deserializeNBT(provider, tag);
                return value;
            }

            @Override
            public T write(S attachment, HolderLookup.Provider provider) {
                return attachment.serializeNBT(provider);
            }
        });
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** The codec the value is synced to clients with, or null when it is not synced. */
    @Nullable
    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() {
        return syncCodec;
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        @Nullable
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;
        @Nullable
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public Builder<T> serialize(IAttachmentSerializer<?, T> serializer) {
            Objects.requireNonNull(serializer);
            if (this.serializer != null) {
                throw new IllegalStateException("Serializer already set");
            }
            this.serializer = serializer;
            return this;
        }

        /** Saves the value with the codec (as NBT). */
        public Builder<T> serialize(Codec<T> codec) {
            Objects.requireNonNull(codec);
            return serialize(new IAttachmentSerializer<Tag, T>() {
                @Override
                public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
                    return codec.decode(tag);
                }

                @Override
                public Tag write(T attachment, HolderLookup.Provider provider) {
                    return codec.encode(attachment);
                }
            });
        }

        /** The value passes to the new player when a player dies and respawns. */
        public Builder<T> copyOnDeath() {
            if (serializer == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        /**
         * Marks the value as synced to clients. The stand-in's client lives in the same process and
         * reads the same entities, so the codec is only kept (syncCodec()).
         */
        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.syncCodec = Objects.requireNonNull(streamCodec);
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}

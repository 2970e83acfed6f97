// Stand-in for NeoForge's AttachmentHolder (host not available here): a map of attachments with defaults on first read, NBT save/load and the copy to a respawned player.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    @Nullable
    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> attachments() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    /** The holder passed to default-value factories and deserializers. */
    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(AttachmentType<T> type) {
        Objects.requireNonNull(type);
        T value = (T) attachments().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(getExposedHolder());
            Objects.requireNonNull(value, "Default value of attachment type cannot be null");
            attachments().put(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(type);
        Objects.requireNonNull(data);
        return (T) attachments().put(type, data);
    }

    /** Saves every serializable attachment under its registry id; null when there is nothing to save. */
    @Nullable
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag saved = write(entry.getKey(), entry.getValue(), provider);
            if (saved == null) {
                continue;
            }
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (id == null) {
                continue;
            }
            if (tag == null) {
                tag = new CompoundTag();
            }
            tag.put(id.toString(), saved);
        }
        return tag;
    }

    /** Reads attachments saved by serializeAttachments; unknown or unserializable ids are skipped. */
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        if (tag == null) {
            return;
        }
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.serializer == null) {
                continue;
            }
            Object value = read(type, getExposedHolder(), tag.get(key), provider);
            if (value != null) {
                attachments().put(type, value);
            }
        }
    }

    /**
     * Copies attachments from an old player to the new one that replaces it: after a death only the
     * copyOnDeath ones, otherwise every serializable one. The copy goes through the serializer, so the
     * new player gets its own instances.
     */
    public static void copyAttachments(HolderLookup.Provider provider, AttachmentHolder from, AttachmentHolder to, boolean wasDeath) {
        if (from.attachments == null) {
            return;
        }
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (type.serializer == null || (wasDeath && !type.copyOnDeath)) {
                continue;
            }
            Tag saved = write(type, entry.getValue(), provider);
            if (saved != null) {
                Object copy = read(type, to.getExposedHolder(), saved, provider);
                if (copy != null) {
                    to.attachments().put(type, copy);
                }
            }
        }
    }

    /** The copy a respawned player gets after a death (copyOnDeath attachments only). */
    public static void copyOnDeath(HolderLookup.Provider provider, AttachmentHolder from, AttachmentHolder to) {
        copyAttachments(provider, from, to, true);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        return type.serializer == null ? null : type.serializer.write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private static <S extends Tag, T> T read(AttachmentType<T> type, IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
        IAttachmentSerializer<S, T> serializer = (IAttachmentSerializer<S, T>) type.serializer;
        return serializer.read(holder, (S) tag, provider);
    }
}

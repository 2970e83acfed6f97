// Stand-in for Minecraft's DataComponentType (host not available here): a typed key of an item's component map, with its NBT form.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    /** How a value is written to and read from NBT; null for types that are not saved. */
    public interface NbtForm<T> {
        Tag save(T value, HolderLookup.Provider registries);

        T load(Tag tag, HolderLookup.Provider registries);
    }

    private static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final NbtForm<T> form;

    public DataComponentType(ResourceLocation id, NbtForm<T> form) {
        this.id = id;
        this.form = form;
        BY_ID.put(id, this);
    }

    public ResourceLocation id() {
        return id;
    }

    public boolean isTransient() {
        return form == null;
    }

    @SuppressWarnings("unchecked")
    public Tag save(Object value, HolderLookup.Provider registries) {
        return form.save((T) value, registries);
    }

    public T load(Tag tag, HolderLookup.Provider registries) {
        return form.load(tag, registries);
    }

    public static DataComponentType<?> byId(ResourceLocation id) {
        DataComponents.bootstrap();
        return BY_ID.get(id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

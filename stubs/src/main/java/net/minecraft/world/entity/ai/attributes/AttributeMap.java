// Stand-in for Minecraft's AttributeMap (host not available here): the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private Consumer<AttributeInstance> listener = i -> {};

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** The stand-in's hook: called whenever an instance's value may have changed. */
    public void setListener(Consumer<AttributeInstance> listener) {
        this.listener = listener;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = supplier.createInstance(i -> listener.accept(i), attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute);
        // Returns false when the instance was never created, where Minecraft asks the supplier
        // instead.
        return instance != null && instance.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) list.add(instance.save());
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            // Malformed or unregistered ids are skipped silently here, while Minecraft logs a
            // warning for each one it skips.
            if (id == null) continue;
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance instance = getInstance(holder);
                if (instance != null) instance.load(tag);
            });
        }
    }
}

// Stand-in for Minecraft's AttributeInstance (host not available here): base value plus transient and permanent modifiers, computed value.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            setDirty();
        }
    }

    /** The base value an instance starts with, set without telling the owner (it is being created). */
    void initBaseValue(double value) {
        baseValue = value;
        dirty = true;
    }

    public Set<AttributeModifier> getModifiers() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(modifiers.values()));
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    private void addModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        setDirty();
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = modifiers.put(modifier.id(), modifier);
        if (old != modifier) setDirty();
    }

    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.put(modifier.id(), modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier removed = modifiers.remove(id);
        if (removed == null) return false;
        permanentModifiers.remove(id);
        setDirty();
        return true;
    }

    protected void setDirty() {
        dirty = true;
        onDirty.accept(this);
    }

    public double getValue() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    private double calculateValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        }
        double total = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += value * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(total);
    }

    /** Copies base value and modifiers (transient ones too) from another instance. */
    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
        permanentModifiers.clear();
        permanentModifiers.putAll(other.permanentModifiers);
        setDirty();
    }

    Collection<AttributeModifier> permanentModifiers() {
        return permanentModifiers.values();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", attribute.getRegisteredName());
        tag.putDouble("base", baseValue);
        if (!permanentModifiers.isEmpty()) {
            ListTag list = new ListTag();
            for (AttributeModifier m : permanentModifiers.values()) list.add(m.save());
            tag.put("modifiers", list);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.getDouble("base");
        if (tag.contains("modifiers")) {
            ListTag list = tag.getList("modifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                // The stub's AttributeModifier.load never returns null, so no entry is skipped
                // here, while Minecraft drops modifiers it cannot decode.
                AttributeModifier m = AttributeModifier.load(list.getCompound(i));
                modifiers.put(m.id(), m);
                permanentModifiers.put(m.id(), m);
            }
        }
        setDirty();
    }
}

// Stand-in for Minecraft's AttributeSupplier (host not available here): the attributes an entity type has and their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import org.jetbrains.annotations.Nullable;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = baseValues.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return v;
    }

    /**
     * This stub returns the stored base value unsanitized, while Minecraft reads a prototype
     * instance's value, so its sanitizeValue clamp applies.
     */
    public double getValue(Holder<Attribute> attribute) {
        return getBaseValue(attribute);
    }

    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        Double v = baseValues.get(attribute);
        if (v == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        // This stub doesn't notify onDirty on creation; Minecraft copies a prototype with
        // replaceFrom, which does.
        instance.initBaseValue(v);
        return instance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            values.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}

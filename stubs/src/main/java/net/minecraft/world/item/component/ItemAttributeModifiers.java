// Stand-in for Minecraft's ItemAttributeModifiers (host not available here): the attribute modifiers an item gives in its slots.
package net.minecraft.world.item.component;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);
    public static final DecimalFormat ATTRIBUTE_MODIFIER_FORMAT =
            new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public ItemAttributeModifiers withTooltip(boolean show) {
        return new ItemAttributeModifiers(modifiers, show);
    }

    /** Adds a modifier, replacing any with the same attribute and id. */
    public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        List<Entry> list = new ArrayList<>(modifiers.size() + 1);
        for (Entry entry : modifiers) {
            if (!entry.matches(attribute, modifier.id())) list.add(entry);
        }
        list.add(new Entry(attribute, modifier, slot));
        return new ItemAttributeModifiers(list, showInTooltip);
    }

    public void forEach(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot() == group) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries, true);
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public boolean matches(Holder<Attribute> attribute, ResourceLocation id) {
            return attribute.equals(this.attribute) && modifier.id().equals(id);
        }
    }
}

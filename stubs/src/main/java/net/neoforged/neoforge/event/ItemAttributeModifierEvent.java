// Stand-in for NeoForge's ItemAttributeModifierEvent (host not available here): lets listeners edit the attribute modifiers an item stack gives, over a real modifier list.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final ItemAttributeModifiers defaultModifiers;
    private final List<ItemAttributeModifiers.Entry> entries;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaultModifiers) {
        this.stack = stack;
        this.defaultModifiers = defaultModifiers;
        this.entries = new ArrayList<>(defaultModifiers.modifiers());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** A view of the current modifiers (the defaults plus the edits so far). */
    public List<ItemAttributeModifiers.Entry> getModifiers() {
        return Collections.unmodifiableList(entries);
    }

    /** Adds a modifier; false when this attribute already has a modifier with that id. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry entry : entries) {
            if (same(entry, attribute, modifier.id())) {
                return false;
            }
        }
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        return true;
    }

    /** Removes the modifier with this attribute and id; false when there was none. */
    public boolean removeModifier(Holder<Attribute> attribute, ResourceLocation id) {
        return entries.removeIf(entry -> same(entry, attribute, id));
    }

    public boolean removeIf(Predicate<ItemAttributeModifiers.Entry> condition) {
        return entries.removeIf(condition);
    }

    /** The modifiers after every listener ran. */
    public ItemAttributeModifiers build() {
        return new ItemAttributeModifiers(List.copyOf(entries), defaultModifiers.showInTooltip());
    }

    private static boolean same(ItemAttributeModifiers.Entry entry, Holder<Attribute> attribute, ResourceLocation id) {
        return entry.attribute().is(attribute) && entry.modifier().id().equals(id);
    }
}

// Stand-in for Minecraft's Ingredient (host not available here): which items fit one recipe place (listed items, or a tag).
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = List.copyOf(items);
        this.tags = List.copyOf(tags);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items).map(ItemLike::asItem).toList(), List.of());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(java.util.Arrays.stream(stacks).map(ItemStack::getItem).toList(), List.of());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), List.of(tag));
    }

    public static Ingredient of(List<Item> items, List<TagKey<Item>> tags) {
        return new Ingredient(items, tags);
    }

    /**
     * A null stack throws at the isEmpty call, unlike the game's Ingredient, which returns false
     * for null.
     */
    @Override
    public boolean test(ItemStack stack) {
        if (isEmpty()) return stack.isEmpty();
        if (stack.isEmpty()) return false;
        if (items.contains(stack.getItem())) return true;
        for (TagKey<Item> tag : tags) {
            if (BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).is(tag)) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return items.isEmpty() && tags.isEmpty();
    }
}

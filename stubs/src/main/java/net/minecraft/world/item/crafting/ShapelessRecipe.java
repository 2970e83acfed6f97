// Stand-in for Minecraft's ShapelessRecipe (host not available here): a set of ingredients in any order giving one result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final String group;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) items.add(input.getItem(i));
        return assign(0, items, new boolean[items.size()]);
    }

    /** Gives each ingredient its own item (backtracking). */
    private boolean assign(int ingredient, List<ItemStack> items, boolean[] used) {
        if (ingredient == ingredients.size()) return true;
        for (int i = 0; i < items.size(); i++) {
            if (!used[i] && ingredients.get(ingredient).test(items.get(i))) {
                used[i] = true;
                if (assign(ingredient + 1, items, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }
}

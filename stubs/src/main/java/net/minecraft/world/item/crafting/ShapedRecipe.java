// Stand-in for Minecraft's ShapedRecipe (host not available here): a fixed pattern of ingredients (mirrored too) giving one result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final String group;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(String group, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.group = group;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    /** As in 1.21.1: the grid must have the pattern's size and item count; the pattern may be mirrored. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        int count = 0;
        for (Ingredient ingredient : ingredients) if (!ingredient.isEmpty()) count++;
        if (input.ingredientCount() != count || input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = mirrored ? ingredients.get(width - x - 1 + y * width) : ingredients.get(x + y * width);
                if (!ingredient.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

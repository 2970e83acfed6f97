// Stand-in for Minecraft's ResultSlot (host not available here): the crafting output; taking it uses up one of each grid stack.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final TransientCraftingContainer craftSlots;

    public ResultSlot(Player player, TransientCraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** The crafted stack was taken: one of each ingredient goes (the recipes here leave no remainders). */
    @Override
    public void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
        }
    }
}

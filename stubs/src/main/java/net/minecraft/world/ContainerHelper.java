// Stand-in for Minecraft's ContainerHelper (host not available here): saving, loading, splitting and counting items of item lists.
package net.minecraft.world;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    public static final String TAG_ITEMS = "Items";

    private ContainerHelper() {}

    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
                ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        return saveAllItems(tag, items, true, registries);
    }

    /** Writes the occupied slots as an "Items" list of {Slot: byte, id, count, components}. */
    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, boolean alwaysPutTag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) i);
                list.add(stack.save(registries, entry));
            }
        }
        if (!list.isEmpty() || alwaysPutTag) tag.put(TAG_ITEMS, list);
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList(TAG_ITEMS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
        }
    }

    /** Counts (simulate) or removes up to maxItems matching items (a negative max means all); returns the amount. */
    public static int clearOrCountMatchingItems(Container container, Predicate<ItemStack> predicate, int maxItems, boolean simulate) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            int done = clearOrCountMatchingItems(stack, predicate, maxItems - total, simulate);
            if (done > 0 && !simulate && stack.isEmpty()) container.setItem(i, ItemStack.EMPTY);
            total += done;
        }
        return total;
    }

    public static int clearOrCountMatchingItems(ItemStack stack, Predicate<ItemStack> predicate, int maxItems, boolean simulate) {
        if (stack.isEmpty() || !predicate.test(stack)) return 0;
        if (simulate) return stack.getCount();
        int taken = maxItems < 0 ? stack.getCount() : Math.min(maxItems, stack.getCount());
        stack.shrink(taken);
        return taken;
    }
}

// Stand-in for Minecraft's Inventory (host not available here): a player's 36 slots, 4 armor slots and off hand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    /** Feet, legs, chest, head: slots 36-39. */
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    // ---- slot lookup ----

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        if (slot < INVENTORY_SIZE + 4) return armor;
        return offhand;
    }

    private static int localIndex(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < INVENTORY_SIZE + 4) return slot - INVENTORY_SIZE;
        return slot - SLOT_OFFHAND;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(localIndex(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        listFor(slot).set(localIndex(slot), stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        NonNullList<ItemStack> list = listFor(slot);
        int index = localIndex(slot);
        ItemStack taken = list.get(index).isEmpty() ? ItemStack.EMPTY : ContainerHelper.removeItem(list, index, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    setChanged();
                    return;
                }
            }
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        NonNullList<ItemStack> list = listFor(slot);
        int index = localIndex(slot);
        ItemStack stack = list.get(index);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        list.set(index, ItemStack.EMPTY);
        return stack;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return NOT_FOUND_INDEX;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable() && destination.getCount() < getMaxStackSize(destination);
    }

    /** The selected slot, then the off hand, then the first inventory stack the item can join. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return NOT_FOUND_INDEX;
    }

    // ---- adding ----

    /** Adds as much of the stack as fits; the stack shrinks by what went in. True when anything was added. */
    public boolean add(ItemStack stack) {
        return add(NOT_FOUND_INDEX, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        boolean infinite = player != null && player.getAbilities().instabuild;
        if (stack.isDamaged()) {
            if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
            if (slot >= 0) {
                // Minecraft also gives the placed stack a pop time of 5 so the client animates the
                // pickup, but this stub does not.
                items.set(slot, stack.copyAndClear());
                setChanged();
                return true;
            }
            if (infinite) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(slot == NOT_FOUND_INDEX ? addResource(stack) : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && infinite) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
        return slot == NOT_FOUND_INDEX ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack here = getItem(slot);
        if (here.isEmpty()) {
            here = stack.copyWithCount(0);
            setItem(slot, here);
        }
        int move = Math.min(count, getMaxStackSize(here) - here.getCount());
        if (move <= 0) return count;
        // As with damaged items, no pop time is set on the grown stack, unlike Minecraft.
        here.grow(move);
        setChanged();
        return count - move;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    /** Puts the stack into the inventory, joining stacks first; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
            if (slot == NOT_FOUND_INDEX) {
                player.drop(stack, false);
                break;
            }
            int room = stack.getMaxStackSize() - getItem(slot).getCount();
            // The sendPacket flag is ignored: when it is true, Minecraft sends a ServerPlayer a
            // slot update for each successful add, but this stub sends nothing.
            add(slot, stack.split(room));
        }
    }

    // ---- queries ----

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack here : list) if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
        }
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    /** Each item's inventoryTick (once per player tick). */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    // ---- saving: items 0-35, armor as Slot 100-103, off hand as Slot 150 ----

    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) saveSlot(list, items.get(i), i);
        for (int i = 0; i < armor.size(); i++) saveSlot(list, armor.get(i), 100 + i);
        for (int i = 0; i < offhand.size(); i++) saveSlot(list, offhand.get(i), 150 + i);
        return list;
    }

    private void saveSlot(ListTag list, ItemStack stack, int slot) {
        if (stack.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        list.add(stack.save(player.registryAccess(), tag));
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(player.registryAccess(), tag).orElse(ItemStack.EMPTY);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }
}

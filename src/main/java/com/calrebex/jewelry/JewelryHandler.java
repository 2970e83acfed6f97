package com.calrebex.jewelry;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A player's worn rings and amulets. */
public class JewelryHandler extends ItemStackHandler {

    /** How many attribute modifiers of one jewel are applied to the player. */
    static final int MAX_BONUSES = 6;

    /**
     * Only a server player holder gets its stats applied; any other holder just stores the items.
     */
    private final IAttachmentHolder holder;

    public JewelryHandler(IAttachmentHolder holder) {
        super(Jewelry.SLOTS);
        this.holder = holder;
    }

    /**
     * Whether the stack belongs in the slot.
     * Slot order: the rings first, the amulets after.
     */
    public static boolean fits(int slot, ItemStack stack) {
        // Every index from RING_SLOTS up counts as an amulet slot, e.g. 4 and 5 with the current
        // counts.
        return slot < Jewelry.RING_SLOTS ? stack.is(Jewelry.RING.get()) : stack.is(Jewelry.AMULET.get());
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return fits(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        // One item per slot.
        return 1;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        // A save with a different slot count is sorted into the current layout;
        // what no longer fits is dropped.
        if (stacks.size() != Jewelry.SLOTS) {
            NonNullList<ItemStack> old = stacks;
            stacks = NonNullList.withSize(Jewelry.SLOTS, ItemStack.EMPTY);
            for (int i = 0; i < old.size(); i++) {
                ItemStack stack = old.get(i);
                // Any stack that is not an amulet is placed in the ring range; empty stacks are
                // skipped below.
                int slot = stack.is(Jewelry.AMULET.get())
                        ? firstEmpty(Jewelry.RING_SLOTS, Jewelry.SLOTS)
                        : firstEmpty(0, Jewelry.RING_SLOTS);
                if (!stack.isEmpty() && slot >= 0) stacks.set(slot, stack);
            }
        }
    }

    private int firstEmpty(int from, int to) {
        for (int slot = from; slot < to; slot++) {
            if (stacks.get(slot).isEmpty()) return slot;
        }
        // -1 means the range is full, and the stack is dropped.
        return -1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        // Runs after every single slot change, so the bonuses are lifted and rebuilt each time.
        if (holder instanceof ServerPlayer player) Jewelry.applyStats(player);
    }
}

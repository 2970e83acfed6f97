// Stand-in for Minecraft's AbstractContainerMenu (host not available here): slots, synced data, slot clicks, shift-moves and change sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < slots.size();
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // ---- carried stack and state ----

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    // ---- sync (server -> client copy) ----

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack copy = slots.get(i).getItem().copy();
            lastSlots.set(i, copy);
            items.add(copy);
        }
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            dataSlots.get(i).checkAndClearUpdateFlag();
            data[i] = dataSlots.get(i).get();
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, remoteCarried, data);
    }

    /** Sends every slot, the carried stack and data slot that changed since the last call. */
    public void broadcastChanges() {
        // Minecraft also reports each change to the slot listeners added to the menu and keeps a
        // separate remote copy for the synchronizer; this stub has no listeners, so only the
        // synchronizer hears of changes.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy);
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried);
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot dataSlot = dataSlots.get(i);
            if (dataSlot.checkAndClearUpdateFlag() && synchronizer != null) synchronizer.sendDataChange(this, i, dataSlot.get());
        }
    }

    /** Client side: a slot sent by the server. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    /** Client side: a data slot sent by the server. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    // ---- closing ----

    public void removed(Player player) {
        // Minecraft also drops the carried stack when the server player has disconnected; this
        // stub only checks isAlive.
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(carried);
            else player.drop(carried, false);
            setCarried(ItemStack.EMPTY);
        }
    }

    /** Gives a container's items back to the player (or drops them when the player is dead). */
    protected void clearContainer(Player player, Container container) {
        // As in removed, Minecraft also treats a disconnected server player like a dead one and
        // drops the items; this stub does not check that.
        if (!player.isAlive()) {
            for (int i = 0; i < container.getContainerSize(); i++) player.drop(container.removeItemNoUpdate(i), false);
            return;
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (inventory.player instanceof ServerPlayer) inventory.placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    // ---- moving stacks ----

    /** Merges the stack into matching stacks of [start, end), then into the first empty slot that takes it. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    // ---- clicks ----

    /** A slot click: pick up / put down (PICKUP), shift-click (QUICK_MOVE), number keys (SWAP) and dropping (THROW). */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> swap(slotId, button, player);
            case THROW -> {
                if (!carried.isEmpty() || slotId < 0) return;
                Slot slot = slots.get(slotId);
                int amount = button == 0 ? 1 : slot.getItem().getCount();
                ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
                if (!thrown.isEmpty()) player.drop(thrown, true);
            }
            // CLONE, QUICK_CRAFT and PICKUP_ALL do nothing here, while Minecraft handles creative
            // middle-click copies, drag-spreading and double-click gathering.
            default -> {
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            if (button == 0) {
                player.drop(carried, true);
                setCarried(ItemStack.EMPTY);
            } else {
                player.drop(carried.split(1), true);
            }
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        ItemStack held = getCarried();
        // Minecraft first lets the slot item and the carried item override the click, as bundles
        // do; this stub skips that step and goes straight to the stock pick-up and put-down rules.
        if (here.isEmpty()) {
            if (!held.isEmpty()) setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int amount = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(here, held)) {
                    setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    setCarried(here);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(here, held)) {
                Optional<ItemStack> taken = slot.tryRemove(here.getCount(), held.getMaxStackSize() - held.getCount(), player);
                taken.ifPresent(stack -> {
                    held.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0) return;
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack other = inventory.getItem(button);
        ItemStack here = slot.getItem();
        if (other.isEmpty() && here.isEmpty()) return;
        if (other.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, here);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, here);
            }
        } else if (here.isEmpty()) {
            if (slot.mayPlace(other)) {
                int max = slot.getMaxStackSize(other);
                if (other.getCount() > max) {
                    slot.setByPlayer(other.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(other);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(other)) {
            int max = slot.getMaxStackSize(other);
            if (other.getCount() > max) {
                slot.setByPlayer(other.split(max));
                slot.onTake(player, here);
                if (!inventory.add(here)) player.drop(here, true);
            } else {
                inventory.setItem(button, here);
                slot.setByPlayer(other);
                slot.onTake(player, here);
            }
        }
    }
}

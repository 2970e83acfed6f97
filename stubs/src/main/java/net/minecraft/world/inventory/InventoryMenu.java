// Stand-in for Minecraft's InventoryMenu (host not available here): the player's own menu (crafting grid, armor, inventory, off hand) and its icon ids.
package net.minecraft.world.inventory;

import com.mojang.datafixers.util.Pair;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_HELMET = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_CHESTPLATE = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_LEGGINGS = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_BOOTS = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_SHIELD = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_shield");
    public static final int INV_SLOT_START = 9;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int SHIELD_SLOT = 45;

    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        this.active = active;
        this.owner = owner;
        // result and 2x2 grid (crafting is not done in the stand-in; the slots keep the vanilla indices)
        SimpleContainer craft = new SimpleContainer(5);
        addSlot(new Slot(craft, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craft, 1 + i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = ARMOR[i];
            // These armor slots show no empty-slot icon and let any item be taken, unlike
            // Minecraft's, which show the empty armor icons and keep a piece that prevents armor
            // change in place outside creative mode.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.canEquip(slot, owner);
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62) {
            @Override
            public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
                return Pair.of(BLOCK_ATLAS, EMPTY_ARMOR_SLOT_SHIELD);
            }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        // Shift-clicking in this stub never sends armor to its armor slot or an item to the empty
        // off hand, as Minecraft does, and only moves stacks between these fixed ranges.
        if (index < INV_SLOT_START || index == SHIELD_SLOT) {
            moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
        } else if (index < USE_ROW_SLOT_START) {
            moved = moveItemStackTo(stack, USE_ROW_SLOT_START, SHIELD_SLOT, false);
        } else {
            moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        }
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}

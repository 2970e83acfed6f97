// Stand-in for Minecraft's CraftingMenu (host not available here): the crafting table's 3x3 grid and output over the player's inventory; the output follows the recipe the grid matches.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class CraftingMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 0;
    private static final int CRAFT_SLOT_END = 10;
    private static final int INV_SLOT_END = 37;
    private static final int USE_ROW_SLOT_END = 46;

    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        this.player = playerInventory.player;
        addSlot(new ResultSlot(playerInventory.player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    /** The grid changed: on the server the output becomes what the matching crafting recipe makes, or nothing. */
    @Override
    public void slotsChanged(Container container) {
        access.execute((level, pos) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer)) return;
            CraftingInput input = craftSlots.asCraftInput();
            // Any recipe the grid matches fills the output in this stub, while Minecraft first
            // asks the result container whether this player may use that recipe, as under the
            // limited-crafting rule, and leaves the output empty if not.
            ItemStack result = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(holder -> holder.value().assemble(input, level.registryAccess()))
                    .orElse(ItemStack.EMPTY);
            resultSlots.setItem(0, result);
            broadcastChanges();
        });
    }

    /** Whatever is left in the grid goes back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, craftSlots));
    }

    /** Open while the crafting table stands and the player is within 8 blocks of it. */
    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((Level level, net.minecraft.core.BlockPos pos) -> level.getBlockState(pos).is(Blocks.CRAFTING_TABLE)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index == RESULT_SLOT) {
            moved = moveItemStackTo(stack, CRAFT_SLOT_END, USE_ROW_SLOT_END, true);
        } else if (index < CRAFT_SLOT_END) {
            moved = moveItemStackTo(stack, CRAFT_SLOT_END, USE_ROW_SLOT_END, false);
        } else if (index < INV_SLOT_END) {
            moved = moveItemStackTo(stack, INV_SLOT_END, USE_ROW_SLOT_END, false);
        } else {
            moved = moveItemStackTo(stack, CRAFT_SLOT_END, INV_SLOT_END, false);
        }
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Only the output slot gets onTake here, while Minecraft calls onTake on whichever slot
        // was shift-clicked once something has moved.
        if (index == RESULT_SLOT) slot.onTake(player, original);
        return original;
    }
}

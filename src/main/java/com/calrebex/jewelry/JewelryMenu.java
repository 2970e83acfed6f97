/*
 * Builds a container menu that shows worn jewelry, armor, the offhand and a weapon slot next to
 * the player's main inventory, and routes shift-clicks between them. The constructor adds slots in
 * a fixed order: jewelry from the handler, four armor slots, offhand, the weapon slot on inventory
 * index 0, the 27 grid slots, then hotbar slots 1 to 8. The index constants assume six jewelry
 * slots and depend on that order. quickMoveStack and fitsEquipment use those index ranges to pick
 * a target, and isWeapon decides what the weapon slot accepts. On the server, broadcastChanges
 * also sends equipment stats to the owning player.
 */
package com.calrebex.jewelry;

import com.mojang.datafixers.util.Pair;
import com.calrebex.loot.ItemKind;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Staffs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Smykkemenyen: først de 6 slottene fra {@link JewelryHandler} (4 ringer, 2 amuletter), så
 * rustningen, offhand og våpen-slotten, så rutenettet og hurtiglinjen uten første plass.
 */
public class JewelryMenu extends AbstractContainerMenu {

	/**
	 * Pixel positions used both to place slots here and by the screen for its labels and the
	 * hotbar sword icon, so changing them moves both.
	 */
	static final int RINGS_Y = 32;
	static final int AMULETS_Y = 64;
	static final int JEWELRY_X = 98;
	static final int ARMOR_X = 8;
	static final int HANDS_X = 30;
	static final int INVENTORY_Y = 106;
	static final int HOTBAR_Y = 164;

	/** Inventarindeksen våpen-slotten bruker (hurtiglinjens første plass). */
	public static final int WEAPON_SLOT = 0;

	// slot-indeksene i menyen: 0-5 smykker, 6-9 rustning, 10 offhand, 11 våpen, 12-38 rutenett, 39.. hurtiglinje
	private static final int ARMOR_START = 6;
	/**
	 * These are used as exclusive range ends for moveItemStackTo, so OFFHAND to WEAPON targets
	 * only slot 10, and WEAPON to EQUIPMENT_END targets only slot 11.
	 */
	private static final int OFFHAND = 10;
	private static final int WEAPON = 11;
	private static final int EQUIPMENT_END = 12;
	private static final int INVENTORY_END = 39; // slutten på rutenettet; hurtiglinjen følger

	/**
	 * Must match ARMOR_ICONS index by index, because the constructor pairs the two arrays by
	 * position and lays the slots out top to bottom.
	 */
	private static final EquipmentSlot[] ARMOR = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
	};
	/** Samme tomme-slot-ikoner som de vanilla armor-slottene bruker på InventoryMenu. */
	private static final ResourceLocation[] ARMOR_ICONS = {
			InventoryMenu.EMPTY_ARMOR_SLOT_HELMET, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
			InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS
	};
	static final ResourceLocation WEAPON_ICON =
			ResourceLocation.withDefaultNamespace("item/empty_slot_sword");

	/**
	 * Kept so that broadcastChanges can tell whether the menu runs for a server player.
	 */
	private final Player owner;

	/**
	 * Builds the same slot layout around a new JewelryHandler(null), so slot indices line up with
	 * the menu that takes a given handler.
	 */
	public JewelryMenu(int id, Inventory inventory) {
		this(id, inventory, new JewelryHandler(null));
	}

	public JewelryMenu(int id, Inventory inventory, IItemHandler jewelry) {
		super(Jewelry.MENU.get(), id);
		Player player = inventory.player;
		this.owner = player;

		// Rings and amulets use the same row pattern, 18 pixels apart. Amulet handler indices
		// continue after the rings, so handler index RING_SLOTS is the first amulet.
		for (int i = 0; i < Jewelry.RING_SLOTS; i++) {
			addSlot(new JewelrySlot(jewelry, i, JEWELRY_X + i * 18, RINGS_Y));
		}
		for (int i = 0; i < Jewelry.AMULET_SLOTS; i++) {
			addSlot(new JewelrySlot(jewelry, Jewelry.RING_SLOTS + i, JEWELRY_X + i * 18, AMULETS_Y));
		}
		// Armor slots stack downward at y 18, 36, 54 and 72 for head, chest, legs and feet.
		for (int i = 0; i < ARMOR.length; i++) {
			addSlot(new ArmorSlot(inventory, player, ARMOR[i], ARMOR_ICONS[i], ARMOR_X, 18 + i * 18));
		}
		// slot-indeksene over er garantert: 6.. er armoret, 10 offhand, 11 våpenet
		addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, HANDS_X, 54) {
			@Override
			public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
				return Pair.of(InventoryMenu.BLOCK_ATLAS, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD);
			}
		});
		// Wraps inventory index 0, so this slot and the first hotbar place are the same item.
		// mayPlace limits placing through this menu to stacks that isWeapon accepts.
		addSlot(new Slot(inventory, WEAPON_SLOT, HANDS_X, 36) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return isWeapon(stack);
			}

			@Override
			public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
				return Pair.of(InventoryMenu.BLOCK_ATLAS, WEAPON_ICON);
			}
		});

		// Grid rows map to inventory indices 9 to 35. For example, row 1, column 2 is 2 + 9 + 9 =
		// 20.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
			}
		}
		// Starts at column 1 because index 0 already has the weapon slot, and adding it again
		// would give one item two menu slots. The x positions still leave column 0 empty, and the
		// screen draws the faded sword there.
		for (int col = 1; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, HOTBAR_Y));
		}
	}

	/**
	 * Loot med sjeldenhet (unntatt staver) teller bare som nærkamp- eller avstandsvåpen; ellers
	 * staver og vanillas våpenklasser.
	 */
	public static boolean isWeapon(ItemStack stack) {
		// Stacks with a loot rarity are judged only by ItemKind, so a rarity TieredItem that is
		// neither MELEE nor RANGED is refused. Staffs skip this check and are accepted below.
		if (Loot.getRarity(stack) != null && !Staffs.isStaff(stack)) {
			ItemKind kind = ItemKind.of(stack);
			return kind == ItemKind.MELEE || kind == ItemKind.RANGED;
		}
		return Staffs.isStaff(stack)
				|| stack.getItem() instanceof TieredItem
				|| stack.getItem() instanceof ProjectileWeaponItem
				|| stack.getItem() instanceof TridentItem
				|| stack.getItem() instanceof MaceItem;
	}

	/**
	 * Shift-klikk: fra utstyret til inventaret; ellers skjold til offhand, rustning/smykker til
	 * sin plass, våpen til våpen-slotten, og til sist mellom rutenettet og hurtiglinjen.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// stack is the live slot item, so moveItemStackTo shrinks it in place. original is copied
		// first because the method must return the stack as it was before the move.
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		boolean moved;
		// Each later branch claims the move only if its attempt moved something. For example, a
		// shield that finds the offhand full falls through to the equipment, weapon and
		// grid/hotbar branches.
		if (index < EQUIPMENT_END) {
			moved = moveItemStackTo(stack, EQUIPMENT_END, this.slots.size(), false);
		} else if (stack.getItem() instanceof ShieldItem && moveItemStackTo(stack, OFFHAND, WEAPON, false)) {
			moved = true;
		} else if (fitsEquipment(stack) && moveItemStackTo(stack, 0, OFFHAND, false)) {
			moved = true; // rustning/smykke til sin plass
		} else if (isWeapon(stack) && moveItemStackTo(stack, WEAPON, EQUIPMENT_END, false)) {
			moved = true;
		} else if (index < INVENTORY_END) {
			moved = moveItemStackTo(stack, INVENTORY_END, this.slots.size(), false); // hurtiglinja
		} else {
			moved = moveItemStackTo(stack, EQUIPMENT_END, INVENTORY_END, false); // rutenett
		}
		// Returning EMPTY tells the caller that nothing moved.
		if (!moved) {
			return ItemStack.EMPTY;
		}
		// Setting EMPTY through setByPlayer runs slot hooks such as ArmorSlot's onEquipItem. A
		// partial move only marks the slot changed.
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return original;
	}

	/**
	 * True if any jewelry or armor slot (menu indices 0 to 9) would accept the stack under that
	 * slot's own mayPlace rule.
	 */
	private boolean fitsEquipment(ItemStack stack) {
		for (int i = 0; i < OFFHAND; i++) {
			if (this.slots.get(i).mayPlace(stack)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void broadcastChanges() {
		// Slot changes go out first. Stats are sent only for a ServerPlayer, and only when
		// tickCount is a multiple of 10, for example at ticks 0, 10 and 20.
		super.broadcastChanges();
		// statistikken sendes hvert tiende tick
		if (this.owner instanceof ServerPlayer player && player.tickCount % 10 == 0) {
			EquipmentStats.send(player);
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// The menu stays open as long as the player is alive; there is no distance check.
		return player.isAlive();
	}

	/** Ett smykke per slot; JewelryHandler.fits avgjør hva som passer. */
	private static class JewelrySlot extends SlotItemHandler {

		JewelrySlot(IItemHandler handler, int index, int x, int y) {
			super(handler, index, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// getSlotIndex is the handler index, so fits sees ring positions first and amulet
			// positions after them.
			return JewelryHandler.fits(getSlotIndex(), stack);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}
	}

	/**
	 * Rustningsslot som i InventoryMenu: bare det som kan tas på, prevent-armor-change hindrer å
	 * ta det av (unntatt i kreativ), og onEquipItem kalles ved bytte.
	 */
	private static class ArmorSlot extends Slot {

		private final Player player;
		private final EquipmentSlot equipmentSlot;
		private final ResourceLocation icon;

		ArmorSlot(Inventory inventory, Player player, EquipmentSlot equipmentSlot,
				ResourceLocation icon, int x, int y) {
			// Inventory armor starts at 36, and getIndex runs from 0 for feet to 3 for head, so
			// HEAD maps to 39 and FEET to 36.
			super(inventory, 36 + equipmentSlot.getIndex(), x, y);
			this.player = player;
			this.equipmentSlot = equipmentSlot;
			this.icon = icon;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// canEquip checks the stack against this slot, so a helmet passes only for HEAD.
			return stack.canEquip(this.equipmentSlot, this.player);
		}

		@Override
		public boolean mayPickup(Player picker) {
			// Pickup is refused when a non-creative player tries to take a prevent-armor-change
			// item. The base checks must pass as well.
			ItemStack stack = getItem();
			return (stack.isEmpty() || picker.isCreative()
					|| !EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE))
					&& super.mayPickup(picker);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public void setByPlayer(ItemStack newStack, ItemStack oldStack) {
			// Runs before the slot is set and gets both the old and the new stack.
			this.player.onEquipItem(this.equipmentSlot, oldStack, newStack);
			super.setByPlayer(newStack, oldStack);
		}

		@Override
		public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
			return Pair.of(InventoryMenu.BLOCK_ATLAS, this.icon);
		}
	}
}

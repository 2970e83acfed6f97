/*
 * Lists the merchant's wares with their essence prices and, for each, a predicate choosing which
 * items Loot may create for it. The ordinal is the button id sent by MerchantScreen and checked by
 * MerchantMenu, so reordering constants moves buttons and changes which ware an id buys.
 */
package com.calrebex.merchant;

import com.calrebex.Text;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.loot.ItemKind;
import com.calrebex.loot.Staffs;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * En vara hos handlaren; menyns knappindex är varans ordinal.
 * {@code price} = pris i essens. Ordningen styr klientens knappar.
 */
public enum Ware {
	WEAPON(15),
	STAFF(15),
	RANGED(15),
	HELMET(12),
	CHEST(12),
	LEGS(12),
	BOOTS(12),
	SHIELD(12),
	RING(20),
	AMULET(20);

	public final int price;

	Ware(int price) {
		this.price = price;
	}

	public MutableComponent displayName() {
		// For example, HELMET gives the key ware.helmet.
		return Text.tr("ware." + name().toLowerCase(Locale.ROOT));
	}

	Predicate<Item> kind() {
		return switch (this) {
			// Melee items count as weapons unless they are staffs, so staffs are sold only under
			// STAFF.
			case WEAPON -> item -> ItemKind.of(new ItemStack(item)) == ItemKind.MELEE
					&& !Staffs.isStaff(new ItemStack(item));
			case STAFF -> item -> Staffs.isStaff(new ItemStack(item));
			case RANGED -> item -> ItemKind.of(new ItemStack(item)) == ItemKind.RANGED;
			case HELMET -> item -> isArmor(item, EquipmentSlot.HEAD);
			case CHEST -> item -> isArmor(item, EquipmentSlot.CHEST);
			case LEGS -> item -> isArmor(item, EquipmentSlot.LEGS);
			case BOOTS -> item -> isArmor(item, EquipmentSlot.FEET);
			case SHIELD -> item -> ItemKind.of(new ItemStack(item)) == ItemKind.SHIELD;
			case RING -> item -> item == Jewelry.RING.get();
			case AMULET -> item -> item == Jewelry.AMULET.get();
		};
	}

	private static boolean isArmor(Item item, EquipmentSlot slot) {
		// Only ArmorItem instances whose equipment slot matches count.
		return item instanceof ArmorItem armor && armor.getEquipmentSlot() == slot;
	}
}

/*
 * Registers four staff items in the "calrebex" namespace through a deferred register, each a plain
 * non-stacking item carrying sword attack attributes from a vanilla tier. register must be given
 * the mod event bus; it also adds the staffs to the Combat creative tab, and isStaff checks a
 * stack against the same list.
 */
package com.calrebex.loot;

import java.util.List;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Staff items: single-stack items with sword attributes, listed in the combat creative tab.
 */
public final class Staffs {
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrebex");

	public static final DeferredItem<Item> OAK = staff("staff_oak", Tiers.STONE);
	public static final DeferredItem<Item> BLAZE = staff("staff_blaze", Tiers.IRON);
	public static final DeferredItem<Item> STORM = staff("staff_storm", Tiers.DIAMOND);
	public static final DeferredItem<Item> STAR = staff("staff_star", Tiers.NETHERITE);

	private static final List<DeferredItem<Item>> ALL = List.of(OAK, BLAZE, STORM, STAR);

	private Staffs() {
	}

	private static DeferredItem<Item> staff(String name, Tier tier) {
		// A plain Item, so the tier only feeds the attack attributes: damage bonus 3 plus the
		// tier's bonus, and speed -2.8.
		return ITEMS.registerSimpleItem(name,
				new Item.Properties().stacksTo(1)
						.attributes(SwordItem.createAttributes(tier, 3, -2.8F)));
	}

	static void register(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
		modEventBus.addListener(Staffs::addToCreativeTab);
	}

	public static boolean isStaff(ItemStack stack) {
		// Resolves each deferred item, so it is meant for use once registration has completed.
		return ALL.stream().anyMatch(staff -> stack.is(staff.get()));
	}

	private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
		// Staffs appear only in the Combat tab, in the order of ALL.
		if (event.getTabKey() == CreativeModeTabs.COMBAT) {
			ALL.forEach(event::accept);
		}
	}
}

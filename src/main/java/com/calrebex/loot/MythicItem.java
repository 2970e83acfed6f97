package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.combat.PlayerHits;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.progress.PlayerClass;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Mytiske items: faste items med eget navn og beskrivelse, bygget på et vanilla- eller smykke-item
 * og evt. knyttet til en klasse.
 */
public enum MythicItem {
	/**
	 * Suppliers delay the item lookup until baseItem() is called.
	 */
	DOOMBRINGER(() -> Items.NETHERITE_SWORD, null),
	STARFALL(() -> Items.BOW, PlayerClass.RANGER),
	JESTERS_CROWN(() -> Items.NETHERITE_HELMET, null),
	ARCHANGELS_MAIL(() -> Items.NETHERITE_CHESTPLATE, null),
	STARLESS_RING(Jewelry.RING::get, null),
	ANCESTORS_AMULET(Jewelry.AMULET::get, null);

	private static final String MYTHIC_TAG = "calrebex_mythic";
	/** Chancen for kun at rulle blandt klassens egne og klasseløse mytiske items. */
	private static final double OWN_CLASS_CHANCE = 0.70;

	private final Supplier<Item> baseItem;
	/** Klassen itemet hører til, eller null for alle ({@link #roll}). */
	public final PlayerClass playerClass;

	MythicItem(Supplier<Item> baseItem, PlayerClass playerClass) {
		this.baseItem = baseItem;
		this.playerClass = playerClass;
	}

	// Oversættelsesnøgler: mythic.<navn>.name og mythic.<navn>.desc
	public MutableComponent displayName() {
		return Text.tr("mythic." + name().toLowerCase(Locale.ROOT) + ".name");
	}

	public MutableComponent description() {
		return Text.tr("mythic." + name().toLowerCase(Locale.ROOT) + ".desc");
	}

	/** Det item det mytiske item bygger på. */
	public Item baseItem() {
		return baseItem.get();
	}

	/** Ruller et mytisk item; med en klasse vælges med 70% chance kun blandt klassens egne og klasseløse. */
	public static MythicItem roll(RandomSource random, PlayerClass forClass) {
		List<MythicItem> candidates = Arrays.asList(values());
		// Without a class, or in 30% of rolls, every item is a candidate. With the filter, RANGER
		// keeps all six items and other classes keep five, without STARFALL.
		if (forClass != null && random.nextDouble() < OWN_CLASS_CHANCE) {
			candidates = candidates.stream().filter(m -> m.playerClass == null || m.playerClass == forClass).toList();
		}
		// The filtered list stays non-empty as long as classless items exist.
		return candidates.get(random.nextInt(candidates.size()));
	}

	/** Det mytiske item et stak er mærket som, eller null. */
	public static MythicItem of(ItemStack stack) {
		String tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(MYTHIC_TAG);
		// The stored constant name must match exactly, so renaming a constant unmarks existing
		// items. A missing tag matches nothing and gives null.
		for (MythicItem m : values()) if (m.name().equals(tag)) return m;
		return null;
	}

	/** Om spilleren har det mytiske item på ({@link PlayerHits#equippedItems}). */
	public static boolean has(ServerPlayer player, MythicItem mythic) {
		for (ItemStack slot : PlayerHits.equippedItems(player)) {
			if (of(slot) == mythic) return true;
		}
		return false;
	}

	/** Mærk stakket som denne mytiske item. */
	public void markOn(ItemStack stack) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(MYTHIC_TAG, name()));
	}
}
